/*
 * Runs listGenerator.main with System.out captured while the servers from SiteStandIn.start run,
 * and expects exactly three pastebin links, one per line, in this order.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class listGeneratorTest {
	@Test
	public void printsThePastebinLinksOfFebruary2012OnMlp() throws Exception {
		HttpServer[] site = SiteStandIn.start(System.getProperty("stubs"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try{
			System.setOut(new PrintStream(printed, true));
			listGenerator.main(new String[0]);
		}finally{
			// Done in finally, so a failing main leaves neither System.out redirected nor ports 80
			// and 443 bound.
			System.setOut(out);
			for(HttpServer server : site){
				server.stop(0);
			}
		}
		assertEquals(String.format("http://pastebin.com/Tw1light%nhttp://pastebin.com/Qu1llTwo%nhttp://pastebin.com/Br4shOne%n"), printed.toString());
	}
}
