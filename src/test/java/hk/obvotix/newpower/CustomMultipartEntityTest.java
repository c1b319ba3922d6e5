/*
 * Checks that CustomMultipartEntity reports progress to its listener while it writes. The running
 * byte totals it hands over rise with every call and end at the full body length, which also
 * equals getContentLength.
 */
package hk.obvotix.newpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

public class CustomMultipartEntityTest {
    @Test
    public void listenerHearsRunningTotalEndingAtBodyLength() throws Exception {
        List<Long> heard = new ArrayList<>();
        CustomMultipartEntity entity = new CustomMultipartEntity(heard::add);
        entity.addPart("note", new StringBody("a text part to upload", ContentType.TEXT_PLAIN));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);

        // More than one report shows that progress arrives during the write and not only at its
        // end.
        assertTrue(heard.size() > 1);
        for (int i = 1; i < heard.size(); i++) {
            assertTrue(heard.get(i) > heard.get(i - 1));
        }
        assertEquals(body.size(), (long) heard.get(heard.size() - 1));
        assertEquals(entity.getContentLength(), body.size());
    }
}
