/*
 * Shows property search results as a list that grows a page at a time. onCreate reads the search
 * criteria from the intent extras, then InitTask builds the query string and downloads the first
 * page on a background thread. On the UI thread, onPostExecute turns that page into display
 * strings and attaches ListAdapter, which fetches later pages as the list is scrolled. The state
 * is shared by field: downloadXML fills lastCount and the raw d* arrays, then appendRecord copies
 * them into the m* display lists and advances recordStart, so these two calls must always run in
 * that order. Switching the listing-type segment runs reloadActivity, which clears that state and
 * starts over from the first page.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Registers itself as the checked-change listener of the listing-type segment, so onCheckedChanged
 * also receives the check calls that onCreate makes.
 */
public class PropList extends ABActivity implements RadioGroup.OnCheckedChangeListener  {
	
    /**
     * Inside getView, onItemClick and getPendingView, a list position is used directly as an index
     * into every m* list.
     */
    ListView proplistview;
    SegmentedRadioGroup segmentLstype;
    View viewLoading, viewNoRecord;
    
    /**
     * Kept so code that runs inside InitTask can reach the activity as a Context.
     */
    private Activity activity;
    /**
     * Stays null until InitTask.doInBackground runs; getView inflates rows with it.
     */
    private LayoutInflater inflater;
    /**
     * Replaced on each reload, so reloadActivity and onDestroy can only cancel the task that is
     * current at the time.
     */
    private InitTask initTask;

    /**
     * These parallel lists hold one display string per record, and index i in every list describes
     * the same property. appendRecord is the only method that adds to them, and reloadActivity
     * clears them.
     */
    ArrayList<String> mRef = new ArrayList<String>();
    ArrayList<String> mThumbnail = new ArrayList<String>();
    ArrayList<String> mAddress = new ArrayList<String>();
    ArrayList<String> mGross = new ArrayList<String>();
    ArrayList<String> mSaleable = new ArrayList<String>();
    ArrayList<String> mPrice = new ArrayList<String>();
    ArrayList<String> mFloor = new ArrayList<String>();
    ArrayList<String> mRent = new ArrayList<String>();
    ArrayList<String> mUpdate = new ArrayList<String>();
    ArrayList<String> mStockno = new ArrayList<String>();
    ArrayList<String> mCestate = new ArrayList<String>();
    ArrayList<String> mShowarea = new ArrayList<String>();
    ArrayList<String> mGreenform = new ArrayList<String>();
    ArrayList<String> mHosprice = new ArrayList<String>();
    
    /**
     * Holds the raw field values of the latest page, indexed 0 to lastCount-1. A field missing
     * from the feed stays null. appendRecord sets all of these arrays back to null once it has
     * copied the page.
     */
    private String[] dRef, dThumbnail, dAddress, dGross, dSaleable, dPrice, dFloor, dRent, dUpdate, dStockno, dCestate, dGreenform, dHosprice;

    /**
     * Offset of the next page to request. For example, after two pages of 20 it is 40.
     */
    int recordStart = 0;
    /**
     * Page size sent as the count parameter. getPendingView compares lastCount with it to decide
     * whether more rows are likely to follow.
     */
    final int recordCount = 20;
    /**
     * Rows in the latest page; reset to 0 at the start of each download and on a failed one.
     */
    int lastCount = 0;

    private final ImageDownloader imageDownloader = new ImageDownloader();
    
    /**
     * Formats an amount with grouping and no decimals. For example, 1234567.0 becomes
     * "$1,234,567".
     */
    DecimalFormat amountFormat = new DecimalFormat("$#,##0");
    
    private String searchInfoDistrict, searchInfoUsage, searchInfoBuilding;
    /**
     * A value of -1 means no filter for that criterion. The same -1 default is also used for
     * lstype.
     */
    private int searchInfoArea, searchInfoSaleable, searchInfoPrice, searchInfoRent, searchInfoLstype;
    /**
     * Built by createQueryString from the fields above, then reused for every page request until
     * the next reload rebuilds it.
     */
    private String queryString;
    
    /**
     * Stays false while onCreate checks the initial segment button, so that programmatic check
     * does not start a second load.
     */
    private boolean isReload = false;
    

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proplist);
        setTitle(Language.MyLocalizedString(this, R.string.Search_Results));

        proplistview = findViewById(R.id.listView);
        
        viewLoading = findViewById(R.id.layoutLoading);
        viewNoRecord = findViewById(R.id.layoutNoRecord);
        
        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);

        // Without extras, the int criteria keep their default of 0 rather than -1. No case in
        // createQueryString handles 0, so 0 adds no filter, and lstype 0 selects the All button.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchInfoDistrict = extras.getString("district", "");
            searchInfoUsage = extras.getString("usage", "");
            searchInfoLstype = extras.getInt("lstype", -1);
            // building has no default here, so it can be null until the checks below replace null
            // with "".
            searchInfoBuilding = extras.getString("building");
            searchInfoArea = extras.getInt("area", -1);
            searchInfoSaleable = extras.getInt("saleable", -1);
            searchInfoPrice = extras.getInt("price", -1);
            searchInfoRent = extras.getInt("rent", -1);
        }
        
        segmentLstype = findViewById(R.id.segmentLstype);
        segmentLstype.setOnCheckedChangeListener(this);
        
        // Each check call here fires onCheckedChanged, which returns at once because isReload is
        // still false. An lstype other than 0, 1 or 2 leaves no button checked.
        if (searchInfoLstype == 0)
        	segmentLstype.check(R.id.btnAll);
        else if (searchInfoLstype == 1)
        	segmentLstype.check(R.id.btnS);
        else if (searchInfoLstype == 2)
        	segmentLstype.check(R.id.btnL);
        
    	// These null checks are required because createQueryString calls equals and length on the
    	// three strings.
    	if(searchInfoBuilding == null)
    		searchInfoBuilding = "";
    	if(searchInfoDistrict == null)
    		searchInfoDistrict = "";
    	if(searchInfoUsage == null)
    		searchInfoUsage = "";
    	
    	// from here on, segment changes reload the list
        isReload = true;

        // The activity reference must be set before execute, because doInBackground reads it to
        // get the inflater.
        activity = this;
        initTask = new InitTask();
        initTask.execute(this);
    }
    
    /**
     * Hides the list and the no-record view, shows the loading view and empties every m* list.
     * InitTask.onPostExecute later picks which view becomes visible again.
     */
    private void reloadActivity(Integer lstype) {
    	viewLoading.setVisibility(View.VISIBLE);
        viewNoRecord.setVisibility(View.GONE);
        findViewById(R.id.layoutList).setVisibility(View.GONE);
 
	    this.mRef.clear();
	    this.mThumbnail.clear();
	    this.mAddress.clear();
	    this.mGross.clear();
	    this.mSaleable.clear();
	    this.mPrice.clear();
	    this.mFloor.clear();
	    this.mRent.clear();
	    this.mUpdate.clear();
	    this.mStockno.clear();
	    this.mCestate.clear();
	    this.mShowarea.clear();
	    this.mGreenform.clear();
	    this.mHosprice.clear();
	    
	    // Resets the page offset so the new search starts at its first page. createQueryString
	    // reads the stored lstype when the new task calls it.
	    this.recordStart = 0;
	    this.searchInfoLstype = lstype;
	    
	    // The earlier task is cancelled and the old adapter detached, so a page it is still
	    // fetching is not appended, before a fresh task starts the first page.
	    initTask.cancel(true);
	    proplistview.setAdapter(null);
	    initTask = new InitTask();
	    initTask.execute(this);
    }
    

   /**
    * Maps the checked button to an lstype: All gives 0, S gives 1 and L gives 2. An unknown id
    * falls back to 0, and a reload starts in every case.
    */
   public void onCheckedChanged(RadioGroup group, int checkedId) {
	    if (group == segmentLstype) {
	    	if (!isReload) {
	    		return;
	    	}

	    	Integer lstype = 0;
	    	if (checkedId==R.id.btnAll)
	    		lstype = 0;
	    	else if (checkedId==R.id.btnS)
	    		lstype = 1;
	    	else if (checkedId==R.id.btnL)
	    		lstype = 2;
	    	
	    	reloadActivity(lstype); // reload activity	    		    	
	    } // check button
    }	
   
   /**
    * Appends one fragment for each criterion that is set, each starting with "&". For example,
    * area 3 with lstype 1 and nothing else set gives "&area1=600&area2=800&price1=0.001".
    */
   public void createQueryString() {
    	this.queryString = "";
    	if (!this.searchInfoDistrict.equals(""))
    		this.queryString += "&district=" + this.searchInfoDistrict;
    	if (!this.searchInfoUsage.equals(""))
    		this.queryString += "&usage=" + this.searchInfoUsage;
    	
    	// Area
    	if (this.searchInfoArea != -1) {
    		// Maps the codes 1 to 6 to fixed ranges. Any other code appends nothing.
    		switch(this.searchInfoArea) {
    		case 1:
    			this.queryString += "&area1=1&area2=500";
    			break;
    		case 2:
    			this.queryString += "&area1=500&area2=600";
    			break;
    		case 3:
    			this.queryString += "&area1=600&area2=800";
    			break;
    		case 4:
    			this.queryString += "&area1=800&area2=1000";
    			break;
    		case 5:
    			this.queryString += "&area1=1000&area2=1500";
    			break;
    		case 6:
    			// The highest code sends only a lower bound, so the range has no upper limit.
    			this.queryString += "&area1=1500";
    			break;
    		}
    	}
    	
    	// Saleable
    	if (this.searchInfoSaleable != -1) {
    		switch(this.searchInfoSaleable) {
    		case 1:
    			this.queryString += "&saleable1=1&saleable2=500";
    			break;
    		case 2:
    			this.queryString += "&saleable1=500&saleable2=600";
    			break;
    		case 3:
    			this.queryString += "&saleable1=600&saleable2=800";
    			break;
    		case 4:
    			this.queryString += "&saleable1=800&saleable2=1000";
    			break;
    		case 5:
    			this.queryString += "&saleable1=1000&saleable2=1500";
    			break;
    		case 6:
    			this.queryString += "&saleable1=1500";
    			break;
    		}
    	}
    	
    	// Price
    	if (this.searchInfoPrice != -1) {
    		switch(this.searchInfoPrice) {
    		case 1:
    			this.queryString += "&price1=0.001&price2=5";
    			break;
    		case 2:
    			this.queryString += "&price1=5&price2=6";
    			break;
    		case 3:
    			this.queryString += "&price1=6&price2=8";
    			break;
    		case 4:
    			this.queryString += "&price1=8&price2=10";
    			break;
    		case 5:
    			this.queryString += "&price1=10&price2=15";
    			break;
    		case 6:
    			this.queryString += "&price1=15";
    			break;
    		}
    	}
    	
    	// Rent
    	if (this.searchInfoRent != -1) {
    		switch(this.searchInfoRent) {
    		case 1:
    			this.queryString += "&rent1=1&rent2=5000";
    			break;
    		case 2:
    			this.queryString += "&rent1=5000&rent2=10000";
    			break;
    		case 3:
    			this.queryString += "&rent1=10000&rent2=20000";
    			break;
    		case 4:
    			this.queryString += "&rent1=20000&rent2=30000";
    			break;
    		case 5:
    			this.queryString += "&rent1=30000&rent2=50000";
    			break;
    		case 6:
    			this.queryString += "&rent1=50000";
    			break;
    		}
    	}
    	
    	// Lstype
    	if (this.searchInfoLstype != -1) {
    		// An lstype filter only adds a lower bound: a price for type 1 or a rent for type 2.
    		// Type 0 means all and adds nothing.
    		switch (this.searchInfoLstype) {
    		case 1:
    			this.queryString += "&price1=0.001";
    			break;
    		case 2:
    			this.queryString += "&rent1=1";
    			break;
    		}
    	}
    	
    	// Building
    	if(this.searchInfoBuilding.length() > 0) {
    		try {
    			// Only the building text is URL-encoded here. If encoding fails, the parameter is
    			// left out and the search runs without it.
    			String key = URLEncoder.encode(this.searchInfoBuilding, "UTF-8");
    			this.queryString += "&bldg=" + key;
    		} catch(UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}
    }

    
	@Override
	public void onDestroy() {
		// Detaching the adapter first means no page that is still loading gets appended to this
		// list.
		if (this.proplistview != null)
			this.proplistview.setAdapter(null);
		
		initTask.cancel(true);
		
		super.onDestroy();
	}
    
    /**
     * Wraps an ArrayAdapter whose items are row indexes into the m* lists. Its count tells getView
     * which positions already have data.
     */
    class ListAdapter extends EndlessAdapter {
		ListAdapter(ArrayList<Integer> list) {
			super(new ArrayAdapter<Integer>(PropList.this, R.layout.proplistitem, R.id.textAddress, list));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.proplistitem, parent, false);

			row.findViewById(R.id.layoutListItem).setVisibility(View.GONE);
			// The loading indicator appears only when the last page came back full. For example,
			// with lastCount 20 the spinner shows, while with 7 the pending row stays blank.
			if (lastCount == recordCount)
				row.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			
			return (row);
		}
 
		/**
		 * Positions below the wrapped count are filled from the m* lists and reuse the ViewHolder
		 * tagged on a recycled view. Any other position, or a row whose binding throws, is left to
		 * the superclass.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (position < getWrappedAdapter().getCount()) // read data
				{
					View v = convertView;
					ViewHolder holder;

					if (v == null) {
						// inflater is the one set in InitTask.doInBackground, which runs
						// before any adapter exists.
						v = inflater.inflate(R.layout.proplistitem, parent, false);
			
						holder = new ViewHolder();
						holder.imageThumbnail = v.findViewById(R.id.imageThumbnail);
						holder.textAddress = v.findViewById(R.id.textAddress);
						holder.textGross = v.findViewById(R.id.textGross);
						holder.textSaleable = v.findViewById(R.id.textSaleable);
						holder.textPrice = v.findViewById(R.id.textPrice);		
						holder.textFloor = v.findViewById(R.id.textFloor);		
						holder.textRent = v.findViewById(R.id.textRent);		
						holder.textUpdate = v.findViewById(R.id.textUpdate);		
						holder.textStockno = v.findViewById(R.id.textStockno);		
						holder.tableRowArea = v.findViewById(R.id.tableRowArea);
						v.setTag(holder);
					} else {
						holder = (ViewHolder) v.getTag();
					}
			
					if (v != null) {
						holder.textAddress.setText(mAddress.get(position));
						holder.textGross.setText(mGross.get(position));
						holder.textSaleable.setText(mSaleable.get(position));
						holder.textPrice.setText(mPrice.get(position));
						holder.textRent.setText(mRent.get(position));
						holder.textUpdate.setText(mUpdate.get(position));
						holder.textStockno.setText(mStockno.get(position));
						holder.textFloor.setText(mFloor.get(position));
						
						// An empty thumbnail URL, which includes a missing one that appendRecord
						// stored as "", shows the placeholder instead of starting a download.
						if (!mThumbnail.get(position).equals(""))
							imageDownloader.download(mThumbnail.get(position), holder.imageThumbnail);
						else
							holder.imageThumbnail.setImageResource(R.drawable.placeholder);	

						holder.imageThumbnail.setVisibility(View.VISIBLE);

						holder.textUpdate.measure(0, 0);
						holder.textStockno.measure(0, 0);
					}
					return v;
				}
			} catch (Exception e) {
				System.out.println("error " + e);
			}
			
			return super.getView(position, convertView, parent);
		}

		/**
		 * Calls downloadXML on the next offset. An empty page and a failed download both leave
		 * lastCount at 0, so either one returns false.
		 */
		@Override
		protected boolean cacheInBackground() {
			downloadXML(recordStart, recordCount);
			return lastCount > 0;
		}
 
		@Override
		protected void appendCachedData() {
			// appendRecord must run first: it fills the m* lists and moves recordStart on. Indexes
			// continue from the current count, e.g. a second page of 20 adds 20 to 39. An adapter
			// that a reload has detached appends nothing.
			if (lastCount > 0 && proplistview.getAdapter() == this) {
				// The row indexes are appended only after appendRecord has added the matching m*
				// entries, so any index a row reads already exists.
				ArrayAdapter<Integer> a = (ArrayAdapter<Integer>)getWrappedAdapter();
				appendRecord();				
				int size = a.getCount();
				for (int i=0; i<lastCount; i++) {
					a.add(size++);
				}
			}
		}
    }

    /**
     * Does the first page of a search. doInBackground builds the query and downloads, and
     * onPostExecute builds the adapter.
     */
    protected class InitTask extends AsyncTask<Context, Integer, String>{

		@Override
		protected String doInBackground(Context... params) {
	    	// The inflater is set here, and no ListAdapter exists before this task finishes.
	    	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        createQueryString();
            if (!downloadXML(recordStart, recordCount))
            	return "XMLERROR";
            else
            	return "COMPLETE";
		}
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();		    	
		}
		
		// by calling publishProgress(int)
		@Override
		protected void onProgressUpdate(Integer... values) {
		    super.onProgressUpdate(values);			    
		}
		
		@Override
		protected void onCancelled() {
		    super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);

		    // A failed download shows the connection dialog and then falls through to the
		    // no-record view below, because downloadXML reset lastCount to 0.
		    if (result.equals("XMLERROR"))
		    	Dialog.connectionFailed(activity);
		    
		    viewLoading.setVisibility(View.GONE);
			viewNoRecord = findViewById(R.id.layoutNoRecord);

			View listLayout = findViewById(R.id.layoutList);
	        // No rows means the no-record view, both for an empty search and for a failed
	        // download.
	        if (lastCount == 0) {
	        	viewNoRecord.setVisibility(View.VISIBLE);
	        	listLayout.setVisibility(View.GONE);
	        } else {
	        	viewNoRecord.setVisibility(View.GONE);
	        	listLayout.setVisibility(View.VISIBLE);
	        	
	            ArrayList<Integer> list = new ArrayList<Integer>();
	            if (lastCount > 0) {
		            appendRecord();				
		            for (int i=0; i<lastCount; i++)
		            	list.add(i);
	            }
	            
	            // The first page gets the indexes 0 to lastCount-1, which match the entries
	            // appendRecord just added to the lists.
	            ListAdapter adapter = new ListAdapter(list);
	            proplistview.setAdapter(adapter);

				proplistview.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    	// The guard skips a click on the pending row at the end of the list,
				    	// because that row has no matching entry in mRef.
				    	if (position < mRef.size()) {
				    		Intent intent = new Intent(PropList.this, PropDetail.class);
				    		Bundle bundle = new Bundle();
							bundle.putString("ref", mRef.get(position));
							bundle.putString("cestate", mCestate.get(position));
							intent.putExtras(bundle);
				    		startActivity(intent);
				    	}
					}
				});
	        }
		}

    }
    
    /**
     * Requests one page using the shared query string and parses the response into the d* arrays.
     * It is called from background threads. The result is true only when fetching and parsing both
     * succeed, and lastCount is 0 whenever it returns false.
     */
    public boolean downloadXML(int start, int size) {
    	try
    	{    		
	    	// Resetting lastCount first means that a failure before the parse still reports zero
	    	// rows.
	    	lastCount = 0;

	        URL url = new URL(Utils.feedUrl("https://app.realty-feed.example/agent/rss/property_search.php?os=android&agtcode=" + getResources().getString(R.string.app_agtcode) + "&"+ Utils.getDeviceInfoUrl(activity) + this.queryString + "&start=" + start + "&count=" + size));
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	Document doc;
	    	try (InputStream in = url.openStream()) {
	    		doc = db.parse(new InputSource(in));
	    	}
	    	doc.getDocumentElement().normalize();
    	
	    	// Each result element is one record. The element count sets both lastCount and the
	    	// size of every d* array.
	    	NodeList nodeList = doc.getElementsByTagName("result");
	    	lastCount = nodeList.getLength();

	    	dRef = new String[lastCount];
	    	dThumbnail = new String[lastCount];
	    	dAddress = new String[lastCount];
	    	dGross = new String[lastCount];
	    	dSaleable = new String[lastCount];
	    	dPrice = new String[lastCount];
	    	dFloor = new String[lastCount];
	    	dRent = new String[lastCount];
	    	dUpdate = new String[lastCount];
	    	dStockno = new String[lastCount];
	    	dCestate = new String[lastCount];
	    	dGreenform = new String[lastCount];
	    	dHosprice = new String[lastCount];
    	
	    	for (int i=0; i<lastCount; i++) { // repeat loop
	    		// Child tags are matched case-insensitively. Tags with no match are ignored, and
	    		// if a tag repeats inside one record, the last one wins.
	    		Node node = nodeList.item(i);
	    		NodeList childList = node.getChildNodes();
 
	    		// repeat inner loop
	    		for (int j = 0; j < childList.getLength(); j++) {
	    			Node tmp = childList.item(j);
	    			String nodeName = tmp.getNodeName();
	    			// Every matched tag needs text: an empty one has no first child, which throws
	    			// and ends the whole page with false and no rows.
	    			if (nodeName.equalsIgnoreCase("ref"))
	    				dRef[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("thumbnail"))
	    				dThumbnail[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("address"))
	    				dAddress[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("gross"))
	    				dGross[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("saleable"))
	    				dSaleable[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("price"))
	    				dPrice[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("floor"))
	    				dFloor[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("rent"))
	    				dRent[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("update"))
	    				dUpdate[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("stockno"))
	    				dStockno[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("cestate"))
	    				dCestate[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("greenform"))
	    				dGreenform[i] = tmp.getFirstChild().getNodeValue().trim();
	    			else if (nodeName.equalsIgnoreCase("hosprice"))
	    				dHosprice[i] = tmp.getFirstChild().getNodeValue().trim();
	    		}
	    	}
	    	return true;
	    	
    	} catch (Exception e)
    	{
    		lastCount = 0;
    		System.out.println("XML Pasing Excpetion = " + e);
    		return false;
    	} 
    }
    
    /**
     * Turns the latest page into display strings, appending exactly one entry per record to every
     * m* list so all indexes stay aligned. Missing fields, and amounts that are no number, become
     * "--" or "".
     */
    public void appendRecord() {
    	// A field that downloadXML left null, or that number rejects, becomes a "--" label or "".
    	try {
	    for (int i=0; i<lastCount; i++) { 
			// Only the three amounts are checked with number, so the parseDouble calls below
			// receive only null-checked numeric strings.
			dPrice[i] = number(dPrice[i]);
			dHosprice[i] = number(dHosprice[i]);
			dRent[i] = number(dRent[i]);

			if (dRef[i] != null)
				mRef.add(dRef[i]);
			else
				mRef.add("");

			if (dThumbnail[i] != null)
				mThumbnail.add(dThumbnail[i]);
			else
				mThumbnail.add("");

			if (dAddress[i] != null)
				mAddress.add(dAddress[i]);
			else
				mAddress.add("");
			
			// The size labels keep the raw text from the feed. Only the price, hosprice and rent
			// amounts pass through amountFormat.
			if (dGross[i] != null)
				mGross.add("建築 : " + dGross[i]+ "呎");
			else
				mGross.add("建築 : --");

			if (dSaleable[i] != null)
				mSaleable.add("實用 : " + dSaleable[i] + "呎");
			else
				mSaleable.add("實用 : --");
			
			// When greenform is present, the price line switches to a different label, and the raw
			// greenform value goes into mGreenform. Otherwise mGreenform gets "".
			if (dGreenform[i] != null) {
				if (dPrice[i] != null) {
			        Double price = Double.parseDouble(dPrice[i]);
					mPrice.add("綠表 : " + amountFormat.format(price) + "萬");
				} else
					mPrice.add("售價 : --");

				mGreenform.add(dGreenform[i]);
			} else {
				if (dPrice[i] != null) {
			        Double price = Double.parseDouble(dPrice[i]);
					mPrice.add("售價 : " + amountFormat.format(price) + "萬");
				} else
					mPrice.add("售價 : --");

				mGreenform.add("");
			}
			
			if (dHosprice[i] != null) {
		        Double hosprice = Double.parseDouble(dHosprice[i]);
		        mHosprice.add("連地價 : " + amountFormat.format(hosprice) + "萬");		        
			} else
		        mHosprice.add("");
			
			if (dRent[i] != null) {
		        Double rent = Double.parseDouble(dRent[i]);
		        mRent.add("租金 : " + amountFormat.format(rent));
			} else
		        mRent.add("租金 : --");
			
			if (dFloor[i] != null)
	        	mFloor.add(dFloor[i]);
			else
	        	mFloor.add("");
			
			if (dUpdate[i] != null)
				mUpdate.add(dUpdate[i]);
			else
				mUpdate.add("--");

			if (dStockno[i] != null)
				mStockno.add("編號 : " + dStockno[i]);
			else
				mStockno.add("編號 : --");
			
			if (dCestate[i] != null)
				mCestate.add(dCestate[i]);
			else
				mCestate.add("");
		}
	    
	    // Moves the offset past the page just copied. For example, the first page of 20 moves it
	    // from 0 to 20.
	    this.recordStart += lastCount;
	    // The arrays are released because this page has been fully copied into the m* lists.
	    dRef=dThumbnail=dAddress=dGross=dSaleable=dPrice=dFloor=dRent=dUpdate=dStockno=dCestate=dGreenform=dHosprice=null;
    	} catch (Exception e)
    	{
    		System.out.println("error" + e);
    	} 
    }
    
    /**
     * Returns the value when it reads as a number, else null, which appendRecord shows as missing.
     */
    private static String number(String value) {
    	// Examples: "12.5" comes back unchanged, "N/A" becomes null, and null stays null, because
    	// parseDouble throws NullPointerException for it.
    	try {
    		Double.parseDouble(value);
    		return value;
    	} catch (NullPointerException | NumberFormatException e) {
    		return null;
    	}
    }

    /**
     * Caches a row's child views on the row's tag, so a recycled row skips repeating the
     * findViewById lookups.
     */
    public static class ViewHolder {
    	ImageView imageThumbnail;
    	View tableRowArea;
    	TextView textAddress, textGross, textSaleable, textPrice, textFloor, textRent, textUpdate, textHosprice;
    	public TextView textStockno;
    }    
}
