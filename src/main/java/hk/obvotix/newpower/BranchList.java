/*
 * Shows a scrolling list of branches fetched from a remote XML feed, and opens a detail screen for
 * the tapped one. onViewCreated starts InitTask, whose background step sets the inflater and calls
 * downloadXML to parse each item element into per-field arrays. onPostExecute then runs on the
 * main thread: appendRecord copies those arrays into the matching lists, and a ListAdapter is
 * built whose rows are integer indices into those lists. lastCount is shared state: downloadXML
 * sets it, appendRecord reads it, and the adapter's paging hooks and loading row test it.
 */
package hk.obvotix.newpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fragment that downloads the branch list as XML once, when its view is first created. Each
 * record is spread across parallel per-field collections, one per XML child tag.
 */
public class BranchList extends Fragment {
    /**
     * Host activity captured in onCreate and used by downloadXML, the adapter and the dialog; it
     * stays null until onCreate has run.
     */
    Activity activity;

    private LayoutInflater inflater=null;

    /**
     * Kept across onCreateView calls, so a re-created view returns the same inflated layout, with
     * its filled list, instead of a blank one.
     */
    View rootView;

    /**
     * Per-download arrays, each sized to the item count, where index s holds that field of the
     * s-th item, or null if that item lacked the tag.
     */
    private String dRef[],dPhoto[],dName[],dCaddress[],dEaddress[],dTel[],dFax[],dEmail[],dWebsite[],dMap[],dLatitude[],dLongitude[];
    /**
     * Accumulated records. appendRecord grows all twelve lists together, so one position names the
     * same branch in every list, and a missing field is stored as an empty string, never null.
     */
    ArrayList<String> mRef=new ArrayList<String>();
    ArrayList<String> mPhoto=new ArrayList<String>();
    ArrayList<String> mName=new ArrayList<String>();
    ArrayList<String> mCaddress=new ArrayList<String>();
    ArrayList<String> mEaddress=new ArrayList<String>();
    ArrayList<String> mTel=new ArrayList<String>();
    ArrayList<String> mFax=new ArrayList<String>();
    ArrayList<String> mEmail=new ArrayList<String>();
    ArrayList<String> mWebsite=new ArrayList<String>();
    ArrayList<String> mMap=new ArrayList<String>();
    ArrayList<String> mLatitude=new ArrayList<String>();
    ArrayList<String> mLongitude=new ArrayList<String>();

    ListView listview;
    /**
     * Non-null after the first onViewCreated, which keeps the download from starting a second
     * time.
     */
    InitTask initTask;
    /**
     * lastCount is the size of the latest batch: the item count after a successful parse, and 0
     * after a failure or after cacheInBackground. recordStart adds up the counts that appendRecord
     * has copied.
     */
    int recordStart=0, lastCount;
    /**
     * Page size. getPendingView shows the loading indicator only after a batch of this size.
     */
    final int recordCount=20;
    /**
     * Shared by every row's getView; its mode is set in onViewCreated, before the adapter exists.
     */
    final ImageDownloader imageDownloader = new ImageDownloader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // return the previously created view rather than re-creating it.
            return rootView;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.branchlist, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        // Looked up on rootView, so on a re-created view listview still points at the same
        // ListView.
        listview = rootView.findViewById(R.id.listView);

        // The download runs off the main thread. Results are applied in onPostExecute, which needs
        // rootView and listview set above. It runs once: a view created again is the same rootView,
        // whose list already holds the records.
        if (initTask == null) {
            initTask = new InitTask();
            initTask.execute(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the background thread. Returns true only if the whole document was fetched and
     * parsed. If the fetch or parse fails, lastCount is 0, and onPostExecute then shows the
     * no-record layout.
     */
    public boolean downloadXML(){
        boolean mSuccess = false;
        lastCount=0;
        try{
            // The request targets a fixed host plus the agent directory from resources, with
            // device info appended as the query string, and goes through Utils.feedUrl.
            URL url = new URL(Utils.feedUrl("https://app.agency-host.example/"+getResources().getString(R.string.app_agent_dir)+"/rss/branch.php?"+Utils.getDeviceInfoUrl(activity)));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations so no external entities get resolved
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            // If the parser does not support the feature, the exception is swallowed and parsing
            // goes on with the factory defaults.
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the network stream whether or not parsing succeeds.
            try (InputStream in = url.openStream()) {
                doc = db.parse(new InputSource(in));
            }
            // normalize merges adjacent text nodes, so getFirstChild below sees a field's whole
            // text rather than a fragment of it.
            doc.getDocumentElement().normalize();

            // getElementsByTagName searches the whole tree in document order, so an item element
            // at any depth counts as a record.
            NodeList nodeList= doc.getElementsByTagName("item");
            int total=nodeList.getLength();
            // Set before the loop. If a field read below throws, the catch must zero it again, or
            // onPostExecute would show partly filled records.
            lastCount=total;

            dRef = new String[total];
            dPhoto = new String[total];
            dName = new String[total];
            dCaddress = new String[total];
            dEaddress = new String[total];
            dTel = new String[total];
            dFax = new String[total];
            dEmail = new String[total];
            dWebsite = new String[total];
            dMap = new String[total];
            dLatitude = new String[total];
            dLongitude = new String[total];

            // Each item's direct children are matched by tag name, ignoring case. Unknown tags are
            // skipped, and a tag repeated within one item keeps its last value.
            for(int s=0; s<nodeList.getLength(); s++){
                Node fstNode = nodeList.item(s);

                NodeList theChildNode = fstNode.getChildNodes();

                for(int x=0;x<theChildNode.getLength();x++) {
                    Node fNode=theChildNode.item(x);
                    String fNode_name=fNode.getNodeName();
                    if(fNode_name.equalsIgnoreCase("ref")){
                        // An empty element such as <fax/> has no first child. The resulting
                        // NullPointerException aborts the whole download through the catch below,
                        // and a whitespace-only text trims to "".
                        dRef[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("photo")){
                        dPhoto[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("name")){
                        dName[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("caddress")){
                        dCaddress[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("eaddress")){
                        dEaddress[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("tel")){
                        dTel[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("fax")){
                        dFax[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("email")){
                        dEmail[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("website")){
                        dWebsite[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("map")){
                        dMap[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("latitude")){
                        dLatitude[s] = fNode.getFirstChild().getNodeValue().trim();
                    }else if(fNode_name.equalsIgnoreCase("longitude")){
                        dLongitude[s] = fNode.getFirstChild().getNodeValue().trim();
                    }

                }
            } // end for loop
            mSuccess = true;
        }catch(Exception e) {
            // Any error, whether network, parse or missing text, lands here, and the method
            // reports false with no records.
            lastCount=0;
            System.out.println("XML Pasing Excpetion = " + e);
        }
        return mSuccess;
    }

    /**
     * Appends the lastCount downloaded entries to the end of the m lists, turning null into "".
     * For example, three items where the second has no fax tag add "" at mFax's old size plus one.
     * This must follow a successful downloadXML: most d arrays are null afterwards, so calling it
     * again with lastCount above 0 and no new download throws.
     */
    public void appendRecord(){
        for(int i=0; i<lastCount; i++) {
            if (dRef[i] != null) {
                mRef.add(dRef[i]);
            } else {
                mRef.add("");
            }

            if (dName[i] != null) {
                mName.add(dName[i]);
            } else {
                mName.add("");
            }

            if (dPhoto[i] != null) {
                mPhoto.add(dPhoto[i]);
            } else {
                mPhoto.add("");
            }

            if (dCaddress[i] != null) {
                mCaddress.add(dCaddress[i]);
            } else {
                mCaddress.add("");
            }

            if (dEaddress[i] != null) {
                mEaddress.add(dEaddress[i]);
            } else {
                mEaddress.add("");
            }

            if (dTel[i] != null) {
                mTel.add(dTel[i]);
            } else {
                mTel.add("");
            }

            if (dFax[i] != null) {
                mFax.add(dFax[i]);
            } else {
                mFax.add("");
            }

            if (dEmail[i] != null) {
                mEmail.add(dEmail[i]);
            } else {
                mEmail.add("");
            }

            if (dWebsite[i] != null) {
                mWebsite.add(dWebsite[i]);
            } else {
                mWebsite.add("");
            }


            if (dLatitude[i] != null) {
                mLatitude.add(dLatitude[i]);
            } else {
                mLatitude.add("");
            }

            if (dLongitude[i] != null) {
                mLongitude.add(dLongitude[i]);
            } else {
                mLongitude.add("");
            }

            if (dMap[i] != null) {
                mMap.add(dMap[i]);
            } else {
                mMap.add("");
            }
        }
        recordStart+=lastCount;

        // Drops the copied arrays; another batch needs downloadXML to allocate new ones.
        dRef=null;
        dPhoto=null;
        dName=null;
        dCaddress=null;
        dEaddress=null;
        dTel=null;
        dFax=null;
        dEmail=null;
        dWebsite=null;
        dMap=null;
    }

    /**
     * The wrapped ArrayAdapter holds integers that are only row positions in the m lists. getView
     * reads the real fields from those lists by position, so the adapter's count must track the
     * lists' size.
     */
    class ListAdapter extends  EndlessAdapter {
        ListAdapter(ArrayList<Integer> array) {
            super(new ArrayAdapter<Integer>(activity,
                    R.layout.branchlistitem,
                    R.id.textName,
                    array));
        }

        /**
         * Builds the extra row for the position past the data, from the item layout with its
         * record part hidden. With lastCount 20 it shows the loading indicator; with 7 or 0 the
         * row stays blank.
         */
        protected View getPendingView(ViewGroup parent) {
            View row=activity.getLayoutInflater().inflate(R.layout.branchlistitem, parent, false);
            row.findViewById(R.id.layoutListItem).setVisibility(View.GONE);
            // The loading indicator appears only when the last batch held a full recordCount.
            if(lastCount == recordCount) {
                row.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            }
            return(row);
        }

        public View getView(final int position, View convertView, ViewGroup parent){
            // Positions inside the wrapped adapter's count are data rows; any later position is
            // handed to EndlessAdapter's getView.
            if(position<=getWrappedAdapter().getCount()-1){
                ViewHolder holder;
                // Rows are recycled. A new row caches its child views in a ViewHolder tag, and a
                // reused row takes them back from the tag, so every field below must be set, even
                // when empty.
                if (convertView == null) {
                    // Uses the inflater set in InitTask.doInBackground. That always runs
                    // before this adapter is created in onPostExecute.
                    convertView = inflater.inflate(R.layout.branchlistitem, parent, false);
                    holder = new ViewHolder();
                    holder.imagePhoto = convertView.findViewById(R.id.imagePhoto);
                    holder.textName = convertView.findViewById(R.id.textName);
                    holder.textTel = convertView.findViewById(R.id.textTel);
                    holder.textFax = convertView.findViewById(R.id.textFax);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.textName.setText(mName.get(position));
                holder.textTel.setText(mCaddress.get(position));
                String fax=mFax.get(position);
                // An empty fax empties the view, which a recycled row may have filled.
                if(fax.length()>0){
                    fax="傳真 : "+fax;
                }
                holder.textFax.setText(fax);

                // A non-empty photo URL is handed to imageDownloader with this row's image view.
                // An empty one sets the placeholder, which also replaces a recycled row's old
                // image.
                if(mPhoto.get(position).length()>0) {
                    imageDownloader.download(mPhoto.get(position), holder.imagePhoto);
                }else{
                    holder.imagePhoto.setImageResource(R.drawable.placeholder);
                }
            }else{
                return super.getView(position, convertView, parent);
            }

            return convertView;
        }

        /**
         * Fetches nothing: it zeroes lastCount and returns false, so a following appendCachedData
         * adds no rows and getPendingView shows no loading indicator.
         */
        protected boolean cacheInBackground() {
            lastCount = 0;
            return false;
        }

        /**
         * Appends the latest batch. appendRecord grows the m lists, then the wrapped adapter gets
         * the next indices, so its positions keep matching list positions. With 20 rows and
         * lastCount 5, indices 20 to 24 are added.
         */
        protected void appendCachedData() {
            if(lastCount>0){
                ArrayAdapter<Integer> a=(ArrayAdapter<Integer>) getWrappedAdapter();
                appendRecord();
                int newtotal = a.getCount();
                for (int i = 0; i<lastCount; i++) {
                    a.add(newtotal + i);
                }
            }
        }
    }

    /**
     * doInBackground runs off the main thread and returns "COMPLETE" or "XMLERROR". onPostExecute
     * then updates the views on the main thread.
     */
    protected class InitTask extends AsyncTask<Context, Integer, String>{

        @Override
        protected String doInBackground(Context... params) {
            // Sets the inflater that getView depends on.
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (!downloadXML()) {
                return "XMLERROR";
            }
            return "COMPLETE";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // After a failed download lastCount is 0, so the dialog is followed by the no-record
            // layout below.
            if (result.equals("XMLERROR")) {
                Dialog.connectionFailed(activity);
            }

            // The loading layout is hidden in both outcomes.
            rootView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            if (lastCount == 0) {
                rootView.findViewById(R.id.layoutNoRecord).setVisibility(View.VISIBLE);
            } else {
                listview.setVisibility(View.VISIBLE);

                ArrayList<Integer> data = new ArrayList<>();
                if (lastCount > 0) {
                    // This is the first batch, so the m lists start empty and the indices 0 to
                    // lastCount-1 line up with the positions appendRecord just filled.
                    appendRecord();
                    for (int i = 0; i < lastCount; i++) {
                        data.add(i);
                    }
                }

                ListAdapter adapter = new ListAdapter(data);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // A click on the extra row past the data falls outside the m lists and is
                        // ignored.
                        if (position < mRef.size()) {
                            Intent intent = new Intent(activity, BranchDetail.class);

                            Bundle mBundle = new Bundle();
                            // Every value is a string, and it is empty when the feed lacked that
                            // field.
                            mBundle.putString("ref", mRef.get(position));
                            mBundle.putString("photo", mPhoto.get(position));
                            mBundle.putString("name", mName.get(position));
                            mBundle.putString("caddress", mCaddress.get(position));
                            mBundle.putString("eaddress", mEaddress.get(position));
                            mBundle.putString("tel", mTel.get(position));
                            mBundle.putString("fax", mFax.get(position));
                            mBundle.putString("email", mEmail.get(position));
                            mBundle.putString("website", mWebsite.get(position));
                            mBundle.putString("map", mMap.get(position));
                            mBundle.putString("lat", mLatitude.get(position));
                            mBundle.putString("lng", mLongitude.get(position));

                            intent.putExtras(mBundle);
                            startActivity(intent);

                        }
                    }
                });
            }
        }
    }

    /**
     * Cached child views of one list row, stored as the row's tag in getView.
     */
    public static class ViewHolder {
        public ImageView imagePhoto;
        public TextView textName;
        public TextView textTel;
        public TextView textFax;
    }
}
