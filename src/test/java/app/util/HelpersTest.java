/*
 * Checks that LogWriter logs one debug entry per completed line and drops empty lines, that
 * Loader.unregister accepts only the registered listener, and that Loader's toString has the
 * expected format.
 */
package app.util;

import static org.junit.Assert.*;

import android.util.Log;

import app.loader.Loader;
import app.loader.OnLoadCompleteListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Test
	public void logWriterLoaderAndFormatter() throws Exception {
		LogWriter writer = new LogWriter("Cks");
		// The second line is split across two writes, so the writer must buffer partial text until
		// its newline arrives. The blank line between produces no entry, which leaves exactly 2
		// logs.
		writer.write("one\n\ntw");
		writer.write("o\n");
		writer.flush();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cks");
		assertEquals(2, logs.size());
		assertEquals("one", logs.get(0).msg);
		assertEquals("two", logs.get(1).msg);
		assertEquals(Log.DEBUG, logs.get(1).type);

		Loader<String> loader = new Loader<String>();
		OnLoadCompleteListener<String> own = new OnLoadCompleteListener<String>() {};
		loader.listener = own;
		try {
			loader.unregister(new OnLoadCompleteListener<String>() {});
			fail();
		} catch (IllegalArgumentException expected) {
		}
		loader.unregister(own);
		assertNull(loader.listener);
		loader.id = 3;
		// The expected text is the identity hash in hex followed by the id.
		assertEquals("Loader{" + Integer.toHexString(System.identityHashCode(loader)) + " id=3}", loader.toString());
	}
}
