/*
 * Recursively walks the relative stories directory, descending into each subdirectory first, and
 * deletes every path ending in .properties.
 */
import java.io.File;

public class BotConverter {
	public BotConverter() {
		File path = new File("stories"); 

		System.out.println(path.listFiles());
		
		searchDirectory(path);

		
	}
	public static void main(String[] args) {
		new BotConverter();
	}
	
	
	public void searchDirectory(File[] f){
		for (int i=0;i<f.length;i++){
			searchDirectory(f[i]);
		}
	}
	
	public void searchDirectory(File f){
		if(f.isDirectory()){
			searchDirectory(f.listFiles());
		}
		if(f.getPath().endsWith(".properties")){
			f.delete();
		}
		
	}
	

	
	
	
	
}
