/*
 * Drives the GTDownloader window through its own Swing components. Each test gets a new window
 * whose input field names a temporary file and whose output field names an out folder that does
 * not exist yet. start writes the input lines, clicks start and waits for currentlyRunning to
 * clear. The servers from SiteStandIn.start run for the whole class. The tests check the status
 * text, the files under the output folder, unsuccessful.txt in the working directory and what is
 * left in the input file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class GTDownloaderTest {
	/**
	 * Static, so the class-level hooks and the connection-error test can stop and replace both
	 * servers.
	 */
	static HttpServer[] site;

	/**
	 * JUnit creates this folder before each test and deletes it after, so input and output files
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	GTDownloader gt;
	File input;
	File output;

	@BeforeClass
	public static void startSite() throws Exception {
		site = SiteStandIn.start(System.getProperty("stubs"));
	}

	@AfterClass
	public static void stopSite(){
		for(HttpServer server : site){
			// A delay of 0 stops the server without waiting for open exchanges to finish.
			server.stop(0);
		}
	}

	@Before
	public void openWindow() throws IOException {
		gt = new GTDownloader();
		input = folder.newFile("input.txt");
		// The folder is only named here; the later assertions expect the download to create it and
		// its author subfolders.
		output = new File(folder.getRoot(), "out");
		gt.inputText.setText(input.getPath());
		gt.outputText.setText(output.getPath());
	}

	@After
	public void closeWindow(){
		gt.frame.dispose();
	}

	/**
	 * Polls every 100 ms for at most 300 rounds, about 30 seconds. A download that is still
	 * running after that returns its current status instead of blocking the test.
	 */
	String start(String... lines) throws Exception {
		Files.write(input.toPath(), Arrays.asList(lines));
		gt.startD.doClick();
		for(int i = 0; i < 300 && gt.currentlyRunning; i++){
			Thread.sleep(100);
		}
		return gt.statusText.getText();
	}

	List<String> read(String path) throws IOException {
		return Files.readAllLines(new File(output, path).toPath());
	}

	/**
	 * File.list gives no fixed order, so the names are sorted before they are compared with the
	 * sorted expected arrays.
	 */
	String[] list(File folder){
		String[] names = folder.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void syntaxControlsFollowTheModeTheButtonsAndTheSeparator(){
		JComponent[] syntax = {gt.sepText, gt.strB[0], gt.strB[1], gt.strB[2], gt.strucText};
		gt.modeB2.doClick();
		for(JComponent component : syntax){
			assertTrue(component.isEnabled());
		}
		// Each click moves strB[0] one step through Title, Link, empty and Writefag while the
		// other buttons stay Title and Link. The third case shows that a button with an empty
		// label is left out of the structure.
		String[] texts = {"Title", "Link", "", "Writefag"};
		String[] lines = {"Title>>><>>Title>>><>>Link", "Link>>><>>Title>>><>>Link", "Title>>><>>Link", "Writefag>>><>>Title>>><>>Link"};
		for(int i = 0; i < texts.length; i++){
			gt.strB[0].doClick();
			assertEquals(texts[i], gt.strB[0].getText());
			assertEquals(lines[i], gt.strucText.getText());
		}
		// After the second click strB[1] is empty, so only Writefag and Link remain. Two more
		// clicks bring it back to Title, which the separator check below expects.
		for(int i = 0; i < 4; i++){
			gt.strB[1].doClick();
			if(i == 1){
				assertEquals("Writefag>>><>>Link", gt.strucText.getText());
			}
		}

		gt.sepText.setText(" | ");
		// setText fires no key event, so a key release is dispatched by hand for the separator
		// field to rebuild the structure.
		gt.sepText.dispatchEvent(new KeyEvent(gt.sepText, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
		assertEquals("Writefag | Title | Link", gt.strucText.getText());

		gt.modeB1.doClick();
		for(JComponent component : syntax){
			assertFalse(component.isEnabled());
		}
	}

	/**
	 * The status is set during the click itself, and currentlyRunning is still false, so no
	 * download was started.
	 */
	@Test
	public void aMissingInputFileIsReportedAndNoDownloadStarts(){
		File missing = new File(folder.getRoot(), "missing.txt");
		gt.inputText.setText(missing.getPath());
		gt.startD.doClick();
		assertEquals("Could not find " + missing.getPath(), gt.statusText.getText());
		assertFalse(gt.currentlyRunning);
	}

	/**
	 * Both input lines are free text, and every pastebin link in them is expected to be
	 * downloaded. Afterwards the input file is expected to be emptied.
	 */
	@Test
	public void linksOnlyModeSavesEveryPasteLinkedInTheTextWithItsMetadata() throws Exception {
		assertEquals("Download finished.", start("Read http://pastebin.com/Tw1light http://pastebin.com/Gu3stOne today,", "and http://pastebin.com/Br4shOne too."));
		assertEquals(Arrays.asList("Anon walks into the library.", "Twilight looks up from her book.", "\"Hello,\" she says.", "The end."), read("Quill/Twilight's Lesson.txt"));
		Properties metadata = new Properties();
		metadata.load(new FileReader(new File(output, "Quill/Twilight's Lesson.properties")));
		// 0.25 matches one line out of line_count 4.0, the only line naming Twilight; Rarity
		// appears in no line and gets 0.0.
		assertEquals("0.25", metadata.getProperty("Twilight Sparkle"));
		assertEquals("0.0", metadata.getProperty("Rarity"));
		assertEquals("4.0", metadata.getProperty("line_count"));
		assertEquals("Twilight's Lesson", metadata.getProperty("title"));
		assertEquals("Quill", metadata.getProperty("writefag"));
		assertEquals("http://pastebin.com/Tw1light", metadata.getProperty("link"));
		assertEquals("Sunday 5th of February 2012 10:41:08 AM CDT", metadata.getProperty("first_edit"));
		assertEquals("Monday 6th of February 2012 08:02:44 PM CDT", metadata.getProperty("last_edit"));
		// The paste with no author line is expected under Anonymous.
		assertArrayEquals(new String[]{"Untitled Green.properties", "Untitled Green.txt"}, list(new File(output, "Anonymous")));
		assertEquals(Arrays.asList("Applejack bucks the trees.", "Granny Smith bakes a pie.", "Everypony eats."), read("Brush/Apple Season.txt"));
		// Loading into the same Properties replaces shared keys, so first_edit now comes from the
		// second file.
		metadata.load(new FileReader(new File(output, "Brush/Apple Season.properties")));
		assertEquals("Tuesday 14th of February 2012 06:30:12 AM CST", metadata.getProperty("first_edit"));
		assertEquals(0, Files.size(input.toPath()));
	}

	@Test
	public void withoutSubfoldersAndMetadataOnlyTheTextsLandInTheOutputFolder() throws Exception {
		// Each click turns its option off. The other tests keep the defaults and expect author
		// subfolders and .properties files.
		gt.subfolder.doClick();
		gt.metadataC.doClick();
		assertEquals("Download finished.", start("http://pastebin.com/Tw1light http://pastebin.com/Gu3stOne"));
		assertArrayEquals(new String[]{"Twilight's Lesson.txt", "Untitled Green.txt"}, list(output));
	}

	@Test
	public void aUserPageDownloadsEveryPasteOfItsAuthorOnAllItsPages() throws Exception {
		// The user page lists two pastes per page, so getting all three files means the second
		// page must be followed as well.
		assertEquals("Download finished.", start("All of http://pastebin.com/u/Quill"));
		assertArrayEquals(new String[]{"Quill"}, list(output));
		assertArrayEquals(new String[]{"A Quiet Evening.properties", "A Quiet Evening.txt", "Rainbow_ The Race.properties", "Rainbow_ The Race.txt",
				"Twilight's Lesson.properties", "Twilight's Lesson.txt"}, list(new File(output, "Quill")));
	}

	@Test
	public void formattedModeSavesTheRawPasteUnderTheFieldsOfTheFilledButtons() throws Exception {
		gt.modeB2.doClick();
		// strB[0] starts at Writefag, since one click gives Title in the syntax test. The first
		// line has an empty title and is saved under the paste key. The second has an empty first
		// field and goes to Anonymous. The third has no separator and the fourth has only two
		// fields, so both are expected in unsuccessful.txt unchanged.
		assertEquals("Download finished.", start("Quill>>><>>>>><>>http://pastebin.com/Qu1llTwo", ">>><>>Green Field>>><>>http://pastebin.com/Gu3stOne", "no separator here",
				"Quill>>><>>http://pastebin.com/Qu1llTwo"));
		assertArrayEquals(new String[]{"Anonymous", "Quill"}, list(output));
		assertArrayEquals(new String[]{"Qu1llTwo.txt"}, list(new File(output, "Quill")));
		assertEquals(Arrays.asList("Fluttershy feeds the birds.", "The sun goes down."), read("Quill/Qu1llTwo.txt"));
		assertEquals(Arrays.asList("Anon sits in a green field.", "Nothing happens."), read("Anonymous/Green Field.txt"));
		// Paths.get resolves against the working directory, not the temporary folder.
		assertEquals(Arrays.asList("no separator here", "Quill>>><>>http://pastebin.com/Qu1llTwo"), Files.readAllLines(Paths.get("unsuccessful.txt")));

		// Three clicks take strB[0] from Writefag to empty, leaving the structure Title then Link.
		for(int i = 0; i < 3; i++){
			gt.strB[0].doClick();
		}
		assertEquals("Download finished.", start("Apple Copy>>><>>http://pastebin.com/Br4shOne"));
		assertEquals(read("Anonymous/Apple Copy.txt"), Arrays.asList("Applejack bucks the trees.", "Granny Smith bakes a pie.", "Everypony eats."));

		// Two clicks take strB[1] from Title to empty, so only Link is left. The bare URL is then
		// saved under Anonymous with the paste key as its name.
		gt.strB[1].doClick();
		gt.strB[1].doClick();
		gt.sepText.setText("");
		assertEquals("Download finished.", start("http://pastebin.com/Tw1light"));
		assertTrue(new File(output, "Anonymous/Tw1light.txt").exists());
	}

	@Test
	public void aMissingPasteOrUserGoesToUnsuccessfulAndALostSiteStopsWithConnectionErrorUntilASecondStart() throws Exception {
		// Missing1 has no paste file and Nobody has no pastes, and the server answers 404 for
		// both.
		assertEquals("Download finished.", start("http://pastebin.com/Tw1light http://pastebin.com/Missing1 http://pastebin.com/u/Nobody http://pastebin.com/Br4shOne"));
		assertArrayEquals(new String[]{"Brush", "Quill"}, list(output));
		assertEquals(Arrays.asList("http://pastebin.com/Missing1", "http://pastebin.com/u/Nobody"), Files.readAllLines(Paths.get("unsuccessful.txt")));

		stopSite();
		// With both servers stopped, the run is expected to end with Connection Error.
		assertEquals("Connection Error.", start("http://pastebin.com/Gu3stOne http://pastebin.com/Qu1llTwo"));
		// Assigning the new servers to site lets stopSite in the class hook stop them.
		site = SiteStandIn.start(System.getProperty("stubs"));
		// The links not yet downloaded are expected to be left in the input file, so a second
		// start can retry them.
		assertEquals(Arrays.asList("http://pastebin.com/Gu3stOne", "http://pastebin.com/Qu1llTwo"), Files.readAllLines(input.toPath()));

		assertEquals("Download finished.", start(Files.readAllLines(input.toPath()).toArray(new String[0])));
		assertTrue(new File(output, "Quill/A Quiet Evening.txt").exists());
	}
}
