/*
 * Checks that BotConverter.main, with no arguments, deletes the .properties files at every depth
 * under stories in the working directory and keeps the .txt files beside them.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class BotConverterTest {
	@Test
	public void deletesEveryPropertiesFileUnderStoriesAndKeepsTheTexts() throws Exception {
		File[] texts = {new File("stories/Top.txt"), new File("stories/Quill/Story.txt"), new File("stories/Quill/old/Old.txt")};
		File[] metadata = {new File("stories/Top.properties"), new File("stories/Quill/Story.properties"), new File("stories/Quill/old/Old.properties")};
		// mkdirs also creates stories and stories/Quill, so each createNewFile below finds its
		// parent folder.
		new File("stories/Quill/old").mkdirs();
		for(int i = 0; i < texts.length; i++){
			texts[i].createNewFile();
			metadata[i].createNewFile();
		}

		BotConverter.main(new String[0]);

		for(int i = 0; i < texts.length; i++){
			assertTrue(texts[i].exists());
			assertFalse(metadata[i].exists());
		}
	}
}
