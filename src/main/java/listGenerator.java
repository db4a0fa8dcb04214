/*
 * Fetches one page of archive.moe search results for posts containing pastebin.com links within a
 * date range, and prints each matching link's href.
 */
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class listGenerator {

	public listGenerator(){
		
		int page = 1;
		int year = 2012;
		int month = 2;
		
		 int year2 = 2012;
		 int month2 = 3;
		// With these values the range is 2012-2-1 to 2012-3-1, page 1, with months not
		// zero-padded.
		String aurl = "https://archive.moe/mlp/search/text/http%3A%2F%2Fpastebin.com%2F/start/"+year+"-"+month+"-1/end/"
				+year2+"-"+month2+"-1/page/"+page+"/#";
        Document doc = null;
		try {
			doc = Jsoup.connect(aurl).get();
		} catch (IOException e) {
			e.printStackTrace();
		}              
        // A failed fetch leaves doc null, so nothing is printed.
        if (doc == null) {
        	return;
        }
        Elements links = doc.select("a[href^=http://pastebin.com/]"); 
        for (Element link : links) { 
    		System.out.println(link.attr("href"));
        }
          
		
		
		
	}
	
	public static void main(String[] args){
		new listGenerator();
	}
	   
}
