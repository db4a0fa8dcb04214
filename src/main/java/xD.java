/**
 * Allocates a 100-element String array and does nothing else with it.
 */
public class xD {
	public static void main(String[] args){
		String t[] = new String[100];
	}
}
