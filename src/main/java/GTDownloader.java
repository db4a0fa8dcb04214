/*
 * A Swing window that downloads pastes listed in an input file into an output folder, working on a
 * background thread. Pressing start reads the options and the input file into the static links
 * list, copies it to arr, and starts run(). run() calls download once per entry until the list
 * ends or ipBlock is set, then saveList rewrites the input file with the unprocessed entries and
 * writes unsuccessful.txt. In links-only mode download scrapes each paste page with Jsoup, expands
 * user profile URLs page by page, computes per-name line fractions and can store them as a
 * properties file. In formatted mode each line is split by the separator into author, title and
 * link, and the raw paste is streamed straight to disk.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts as its own button listener, separator-field key listener and worker Runnable, so the GUI
 * thread and the download thread share all of these fields.
 */
public class GTDownloader implements ActionListener, KeyListener, Runnable {
	File inputFile;
	File unsucFile;
	/**
	 * Snapshot of links taken at start; run() walks it in order by ir, and saveList writes it back
	 * from a given index.
	 */
	String[] arr;
	String[] unsucArr;
	/**
	 * Entries that failed while the site's home page still answered, so they can be retried later;
	 * only ever appended to, so it grows across runs within one session.
	 */
	List<String> unsuc;
	/**
	 * Static because the static parseLine fills it; it is replaced with a fresh list each time a
	 * run starts.
	 */
	static List<String> links;
	String s = null;
	/**
	 * Author, title and link of the paste being handled; download resets and refills them for each
	 * entry.
	 */
	String writefag = "";
	String title = "";
	String firstEdit = "";
	String lastEdit = "";
	String link = "";
	String filepath = "";
	Properties metadata;
	boolean problems;
	/**
	 * Index into arr of the entry being downloaded; after a block, run() steps it back so saveList
	 * keeps that entry.
	 */
	int ir = 0;
	int requestCount = 0;
	URL pastebin = null;
	
	JFrame frame;
	JPanel panel;
	
	JTextField sepText;
	JRadioButton modeB1;
	JRadioButton modeB2;
	JTextField inputText;
	JTextField outputText;
	JCheckBox metadataC;
	JCheckBox subfolder;
	JTextField strucText;
	JButton[] strB;
	JButton startD;
	JTextField statusText;
	
	String seperator;
	String sep1;
	String sep2;
	boolean b1;
	boolean b2;
	boolean b3;
	int errorID;
	
	Thread downloadThread;
	
	/**
	 * Guards against a second start while the worker thread is still going; set on the GUI thread
	 * and cleared at the end of run().
	 */
	boolean currentlyRunning;
	boolean subfoldersB;
	boolean formatted;
	boolean saveMetadata;
	/**
	 * Set when a fetch or parse looks like a connection failure or denial; it stops the run loop
	 * and further profile recursion.
	 */
	boolean ipBlock;
	
	/**
	 * List items of the last scraped paste, kept so the links-only branch can write their text
	 * after the metadata step.
	 */
	Elements lines;
	
	//ponies
	double adagioDazzle;
	/**
	 * Each of these holds the fraction of paste lines that mention the matching name, in the range
	 * 0 to 1, filled by the links-only branch of download.
	 */
	double ahuizotl;
	double aloe;
	double anon;
	double applebloom;
	double appleFritter;
	double applejack;
	double ariaBlaze;
	double bigMacintosh;
	double blossomforth;
	double blueblood;
	double bulkBiceps;
	double braeburn;
	double cadance;
	double caramel;
	double celestia;
	double cheerilee;
	double cheeseSandwich;
	double chrysalis;
	double cloudchaser;
	double cocoPommel;
	double daringDo;
	double derpy;
	double diamondTiara;
	double discord;
	double doubleDiamond;
	double eris;
	double fancyPants;
	double featherweight;
	double femanon;
	double filthyRich;
	double flashSentry;
	double fleetfoot;
	double fleurDeLis;
	double flimFlam;
	double flitter;
	double fluttershy;
	double gilda;
	double grannySmith;
	double harshwhinny;
	double hoityToity;
	double ironWill;
	double junebug;
	double lightningDust;
	double littleLeague;
	double lotus;
	double luna;
	double lyraHeartstrings;
	double maneiac;
	double maudPie;
	double mayorMare;
	double nightGlider;
	double nightLight;
	double nightmareMoon;
	double octaviaMelody;
	double partyFavor;
	double peachbottom;
	double photoFinish;
	double pinkiePie;
	double pipsqueak;
	double primHemline;
	double rainbowDash;
	double rarity;
	double redheart;
	double roseluck;
	double sapphireShores;
	double scootaloo;
	double shiningArmor;
	double silverSpoon;
	double snails;
	double snips;
	double soarin;
	double sombra;
	double sonataDusk;
	double spike;
	double spitfire;
	double starlightGlimmer;
	double starswirlTheBearded;
	double sugarBelle;
	double sunsetShimmer;
	double suriPolomare;
	double sweetieBelle;
	double thunderlane;
	double tirek;
	double trenderhoof;
	double trixieLulamoon;
	double twilightSparkle;
	double twilightVelvet;
	double twist;
	double umbra;
	double vinylScratch;
	double zecora;
	
	//not ponies
	double clop;
	
	/**
	 * Builds a 400x120 panel with a null layout, so every control is placed by absolute bounds,
	 * then shows the frame.
	 */
	public GTDownloader(){
        strB = new JButton[3];
        sep1 = "";
        sep2 = "";
        currentlyRunning = false;
        
        panel = new JPanel();
        panel.setLayout(null);
        panel.setPreferredSize(new Dimension(400, 120));
        
        JLabel modeL = new JLabel("Parsing mode:");
        modeL.setBounds(0, 0, 85, 20);
        panel.add(modeL);
        
        modeB1 = new JRadioButton("Links only");
        modeB1.setSelected(true);
        modeB1.setBounds(85, 0, 90, 20);
        modeB1.addActionListener(this);
        panel.add(modeB1);
        
        modeB2 = new JRadioButton("Formatted");
        modeB2.setBounds(175, 0, 90, 20);
        modeB2.addActionListener(this);
        panel.add(modeB2);
        
        ButtonGroup group = new ButtonGroup();
        group.add(modeB1);
        group.add(modeB2);
        
        metadataC = new JCheckBox("Save metadata");
        metadataC.setSelected(true);
        metadataC.setBounds(265, 0, 135, 20);
        metadataC.addActionListener(this);
        panel.add(metadataC);
        
        JLabel inputL = new JLabel("Input file:");
        inputL.setBounds(0, 20, 65, 20);
        panel.add(inputL);
        
        inputText = new JTextField("input.txt");
        inputText.setBounds(65, 20, 135, 20);
        panel.add(inputText);
        
        JLabel outputL = new JLabel("Output Folder:");
        outputL.setBounds(205, 20, 85, 20);
        panel.add(outputL);
        
        outputText = new JTextField("stories");
        outputText.setBounds(290, 20, 110, 20);
        panel.add(outputText);
        
        JLabel sepL = new JLabel("Seperator:");
        sepL.setBounds(0, 40, 65, 20);
        panel.add(sepL);
        
        sepText = new JTextField(">>><>>");
        sepText.setBounds(65, 40, 135, 20);
        sepText.addKeyListener(this);
        panel.add(sepText);
        
        subfolder = new JCheckBox("Create writefag subfolders", true);
        subfolder.setBounds(200, 40, 200, 20);
        subfolder.addActionListener(this);
        panel.add(subfolder);
        
        JLabel structureL = new JLabel("Input Syntax:");
        structureL.setBounds(0, 60, 80, 20);
        panel.add(structureL);
        
        strB[0] = new JButton("Writefag");
        strB[0].setBounds(85, 60, 105, 20);
        strB[0].addActionListener(this);
        panel.add(strB[0]);
        
        strB[1] = new JButton("Title");
        strB[1].setBounds(190, 60, 105, 20);
        strB[1].addActionListener(this);
        panel.add(strB[1]);
        
        strB[2]= new JButton("Link");
        strB[2].setBounds(295, 60, 105, 20);
        strB[2].addActionListener(this);
        panel.add(strB[2]);
        
        // Initial preview of the input syntax: the three button labels joined by the current
        // separator.
        strucText = new JTextField(strB[0].getText() + sepText.getText() + strB[1].getText() + sepText.getText() + strB[2].getText());
        strucText.setBounds(0, 80, 400, 20);
        strucText.setEditable(false);
        panel.add(strucText);
        
        startD = new JButton("Start download");
        startD.setBounds(0, 100, 120, 20);
        startD.addActionListener(this);
        panel.add(startD);
        
        statusText = new JTextField();
        statusText.setBounds(120, 100, 280, 20);
        statusText.setEditable(false);
        panel.add(statusText);
        
        frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(panel);
        frame.pack();
        frame.setVisible(true);
        
        // Separator and syntax controls start disabled because "Links only" is the selected mode;
        // actionPerformed keeps them in sync afterwards.
        sepText.setEnabled(modeB2.isSelected());
        strB[0].setEnabled(modeB2.isSelected());
        strB[1].setEnabled(modeB2.isSelected());
        strB[2].setEnabled(modeB2.isSelected());
        strucText.setEnabled(modeB2.isSelected());
        
        unsucFile = new File("unsuccessful.txt");
        try {
			// The literal is a well-formed URL; if construction failed, the field would stay null.
			pastebin = new URL("http://pastebin.com/");
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
        unsuc = new ArrayList<String>();
    }
	
	public static void parseLine(String s){
		while(s.contains(" ")){
			if(s.startsWith("http://pastebin.com")){
				links.add(s.substring(0, s.indexOf(" ")));
			}
			
			s = s.substring(s.indexOf(" ") + 1);
			
		}
		// Handles the last token after the final space, or the whole line when it has no space.
		if(s.startsWith("http://pastebin.com")){
			links.add(s);
		}
		
	}
	
	/**
	 * Saves one entry. A user profile URL is expanded by downloading every paste listed on each of
	 * its pages. Any other entry is saved as a .txt file, plus a .properties file in links-only
	 * mode.
	 */
	public void download(String s){
		if(s.startsWith("http://pastebin.com/u/")){
			Document doc = null;
			int i = 1;
			try{
				do{
					try {
						doc = Jsoup.connect(s + "/" + i).get();
					} catch (IOException e) {
						// On failure, a probe of the home page tells the cases apart. If it
						// answers, only this profile is recorded as unsuccessful. If it does not,
						// a block is assumed and the run stops. Either way, the remaining pages
						// are abandoned.
						try{
							Jsoup.connect("http://pastebin.com/").get();
							unsuc.add(s);
						}catch(IOException e1){
							System.out.println(1);
							ipBlock = true;
							currentlyRunning = false;
						}
						return;
					}
					System.out.println(s);
					// Picks anchors that directly follow an image inside a table cell, meaning the
					// paste links in the listing. Their relative hrefs are prefixed with the host
					// and downloaded recursively, which takes the non-profile branch.
					Elements links = doc.select("td > img + a");
					for(Element link : links){
						// Checked for each link so that a block hit partway through a page stops
						// the remaining recursive downloads.
						if(!ipBlock){
							System.out.println(link.attr("href"));
							download("http://pastebin.com" + link.attr("href"));
						}
						
					}
					i++;
				}while(!(doc.select("[id=notice]").text().endsWith("has no public pastes.") || doc.select("title").text().equals("Pastebin.com - #1 paste tool since 2002!")));
			}catch(NullPointerException e){
				// Any null dereference while paging is treated like a block.
				System.out.println(2);
				ipBlock = true;
			}
		}else{
			// Clears per-paste state so an earlier paste's author, title or link cannot carry into
			// this one.
			problems = false;
			writefag = "";
			title = "";
			link = "";
			twilightSparkle = 0;
			rarity = 0;
			applejack = 0;
			pinkiePie = 0;
			rainbowDash = 0;
			fluttershy = 0;
			if(formatted){
				// Formatted mode: the entry line itself holds the fields, split by the separator
				// chosen at start.
				String[] sa = processInput(s);
				int field = 0;
				for(int i = 0; i < strB.length && field < sa.length; i++){
					if(strB[i].getText().equals("Writefag")){
						writefag = sa[field];
					}
					if(strB[i].getText().equals("Title")){
						title = sa[field];
					}
					if(strB[i].getText().equals("Link")){
						link = sa[field];
					}
					if(strB[i].getText().length() != 0){
						field++;
					}
				}
				// An entry without an author is filed as "Anonymous".
				if(writefag.length() == 0){
					writefag = "Anonymous";
				}
				try{
					if(title.length() == 0){
						title = link.substring(20);
					}
				}catch(Exception e){
					title = "titleerror" + errorID;
				}
				if(link.length() == 0){
					System.out.println("No link found.");
					problems = true;
				}
			}else{
				Document doc = null;
				try {
					
	   				// Links-only mode: fetch and parse the paste page.
	   				doc = Jsoup.connect(s).get();
				} catch (IOException e) {
					// A failed fetch with a reachable home page records the entry and returns. If
					// the home page is unreachable too, doc stays null, and the doc.title() call
					// below throws, which the outer catch turns into ipBlock.
					try{Jsoup.connect("http://pastebin.com/").get();
						unsuc.add(s);
						return;
					}catch(IOException e1){
						ipBlock = true;
						currentlyRunning = false;

					}
				}
				try{
					System.out.println(s);
	   				System.out.println(doc.title());
	   				// A denial page sets the block, but parsing goes on; the ipBlock check further
	   				// down returns before any file is written.
	   				if(doc.title().equals("Pastebin.com - Access Denied Warning")){
	   					ipBlock = true;
	   				}
	   				
	   				try{
	   					// Drops the last 15 characters of the page title. A title shorter than
	   					// that gives an empty title.
	   					title = doc.title().substring(0, doc.title().length() - 15);
	   				}catch(StringIndexOutOfBoundsException e){
	   					title = "";
	   				}
	   				
	   				try{
	   					// Takes the first "/u/" link, for example "/u/name", and strips the "/u/"
	   					// prefix to get "name". Jsoup returns an empty string when nothing
	   					// matches, so substring(3) throws and the author falls back to
	   					// "Anonymous".
	   					writefag = doc.select("a[href^=/u/]").attr("href").substring(3);
	   				}catch(Exception e){
	   					writefag = "Anonymous";
	   				}
	   				
	   				link = s;
	   				
	   				// Spans whose title ends in AM or PM followed by an uppercase word. The first
	   				// and last of these give the first and last edit times. With no match, first()
	   				// returns null, and the outer catch treats that as a block.
	   				Elements dates = doc.select("span[title~=[AP]M [A-Z]+$]");
	   				firstEdit = dates.first().attr("title");
	   				lastEdit = dates.last().attr("title");
	   				
	   				// The numbered lines of the paste body. They give both the denominator for the
	   				// ratios and the text written to the .txt file.
	   				lines = doc.select("ol > li");
	   				
	   				// Held as a double so each count divided by it is a fraction. For example, 12
	   				// matching lines out of 200 gives 0.06. With no lines, a zero count gives NaN
	   				// (0/0.0).
	   				double lineCount = lines.size();
	   				
	   				//ponies
	   				adagioDazzle = (doc.select("li:contains(adagio)").size()) / lineCount;
	   				// Counts the list items whose text contains the term. Jsoup's :contains is
	   				// case-insensitive and matches inside longer words. Comma-separated selectors
	   				// form a union, so a line that matches two terms is counted once.
	   				ahuizotl = (doc.select("li:contains(ahuizotl)").size()) / lineCount;
	   				aloe = (doc.select("li:contains(aloe)").size()) / lineCount;
	   				anon = (doc.select("li:contains(anon)").size()) / lineCount;
	   				applebloom = (doc.select("li:contains(bloom)").size()) / lineCount;
	   				appleFritter = (doc.select("li:contains(fritter)").size()) / lineCount;
	   				// Because of the union, a line containing both "applejack" and "aj" adds 1 to
	   				// the count, not 2.
	   				applejack = (doc.select("li:contains(applejack), li:contains(aj)").size()) / lineCount;
	   				ariaBlaze = (doc.select("li:contains(aria)").size()) / lineCount;
	   				bigMacintosh = (doc.select("li:contains(macintosh), li:contains(big mac)").size()) / lineCount;
	   				blossomforth = (doc.select("li:contains(blossomforth)").size()) / lineCount;
	   				blueblood = (doc.select("li:contains(blueblood)").size()) / lineCount;
	   				bulkBiceps = (doc.select("li:contains(bulk), li:contains(biceps), li:contains(snowflake)").size()) / lineCount;
	   				braeburn = (doc.select("li:contains(braeburn)").size()) / lineCount;
	   				cadance = (doc.select("li:contains(cadance)").size()) / lineCount;
	   				caramel = (doc.select("li:contains(caramel)").size()) / lineCount;
	   				celestia = (doc.select("li:contains(celestia), li:contains(celly)").size()) / lineCount;
	   				cheerilee = (doc.select("li:contains(cheerilee)").size()) / lineCount;
	   				cheeseSandwich = (doc.select("li:contains(cheese), li:contains(sandwich)").size()) / lineCount;
	   				chrysalis = (doc.select("li:contains(chrysalis), li:contains(chryssy)").size()) / lineCount;
	   				cloudchaser = (doc.select("li:contains(cloudchaser)").size()) / lineCount;
	   				cocoPommel = (doc.select("li:contains(coco), li:contains(pommel)").size()) / lineCount;
	   				daringDo = (doc.select("li:contains(daring)").size()) / lineCount;
	   				derpy = (doc.select("li:contains(derpy), li:contains(ditzy)").size()) / lineCount;
	   				diamondTiara = (doc.select("li:contains(diamond), li:contains(tiara)").size()) / lineCount;
	   				eris = (doc.select("li:contains(eris)").size()) / lineCount;
	   				fancyPants = (doc.select("li:contains(fancy), li:contains(pants)").size()) / lineCount;
	   				featherweight = (doc.select("li:contains(featherweight)").size()) / lineCount;
	   				femanon = (doc.select("li:contains(fem)").size()) / lineCount;
	   				filthyRich = (doc.select("li:contains(filthy), li:contains(rich)").size()) / lineCount;
	   				flashSentry = (doc.select("li:contains(flash), li:contains(sentry)").size()) / lineCount;
	   				fleetfoot = (doc.select("li:contains(fleetfoot)").size()) / lineCount;
	   				fleurDeLis = (doc.select("li:contains(Fleur)").size()) / lineCount;
	   				flimFlam = (doc.select("li:contains(flim),li:contains(flam)").size()) / lineCount;
	   				flitter = (doc.select("li:contains(flitter)").size()) / lineCount;
	   				fluttershy = (doc.select("li:contains(fluttershy)").size()) / lineCount;
	   				gilda = (doc.select("li:contains(gilda)").size()) / lineCount;
	   				grannySmith = (doc.select("li:contains(granny), li:contains(smith)").size()) / lineCount;
	   				harshwhinny = (doc.select("li:contains(harshwhinny)").size()) / lineCount;
	   				hoityToity = (doc.select("li:contains(hoity), li:contains(toity)").size()) / lineCount;
	   				ironWill = (doc.select("li:contains(iron will)").size()) / lineCount;
	   				junebug = (doc.select("li:contains(junebug)").size()) / lineCount;
	   				lightningDust = (doc.select("li:contains(lightning), li:contains(dust)").size()) / lineCount;
	   				littleLeague = (doc.select("li:contains(league), li:contains(lily), li:contains(lilly)").size()) / lineCount;
	   				lotus = (doc.select("li:contains(lotus)").size()) / lineCount;
	   				luna = (doc.select("li:contains(luna), li:contains(lulu)").size()) / lineCount;
	   				lyraHeartstrings = (doc.select("li:contains(lyra), li:contains(heartstrings)").size()) / lineCount;
	   				maneiac = (doc.select("li:contains(maneiac), li:contains(mane-iac)").size()) / lineCount;
	   				maudPie = (doc.select("li:contains(maud)").size()) / lineCount;
	   				mayorMare = (doc.select("li:contains(mayor)").size()) / lineCount;
	   				nightGlider = (doc.select("li:contains(night glider)").size()) / lineCount;
	   				nightLight = (doc.select("li:contains(night light)").size()) / lineCount;
	   				nightmareMoon = (doc.select("li:contains(nightmare), li:contains(moon)").size()) / lineCount;
	   				octaviaMelody = (doc.select("li:contains(octavia)").size()) / lineCount;
	   				partyFavor = (doc.select("li:contains(party favor)").size()) / lineCount;
	   				peachbottom = (doc.select("li:contains(peachbottom)").size()) / lineCount;
	   				photoFinish = (doc.select("li:contains(photo), li:contains(finish)").size()) / lineCount;
	   				pinkiePie = (doc.select("li:contains(pinkie)").size()) / lineCount;
	   				pipsqueak = (doc.select("li:contains(pipsqueak)").size()) / lineCount;
	   				primHemline = (doc.select("li:contains(prim), li:contains(hemline)").size()) / lineCount;
	   				rainbowDash = (doc.select("li:contains(dash),li:contains(rainbow)").size()) / lineCount;
	   				rarity = (doc.select("li:contains(rarity)").size()) / lineCount;
	   				redheart = (doc.select("li:contains(redheart)").size()) / lineCount;
	   				roseluck = (doc.select("li:contains(roseluck), li:contains(rose luck)").size()) / lineCount;
	   				sapphireShores = (doc.select("li:contains(sapphire),li:contains(shores)").size()) / lineCount;
	   				scootaloo = (doc.select("li:contains(scoot)").size()) / lineCount;
	   				shiningArmor = (doc.select("li:contains(shining armor)").size()) / lineCount;
	   				silverSpoon = (doc.select("li:contains(silver), li:contains(spoon)").size()) / lineCount;
	   				snails = (doc.select("li:contains(snails)").size()) / lineCount;
	   				snips = (doc.select("li:contains(snips)").size()) / lineCount;
	   				soarin = (doc.select("li:contains(soarin)").size()) / lineCount;
	   				sombra = (doc.select("li:contains(sombra)").size()) / lineCount;
	   				sonataDusk = (doc.select("li:contains(sonata)").size()) / lineCount;
	   				spike = (doc.select("li:contains(spike)").size()) / lineCount;
	   				spitfire = (doc.select("li:contains(spitfire)").size()) / lineCount;
	   				starlightGlimmer = (doc.select("li:contains(starlight), li:contains(glimmer)").size()) / lineCount;
	   				starswirlTheBearded = (doc.select("li:contains(starswirl)").size()) / lineCount;
	   				sugarBelle = (doc.select("li:contains(sugar belle)").size()) / lineCount;
	   				sunsetShimmer = (doc.select("li:contains(sunset), li:contains(shimmer)").size()) / lineCount;
	   				suriPolomare = (doc.select("li:contains(suri), li:contains(polomare)").size()) / lineCount;
	   				sweetieBelle = (doc.select("li:contains(sweetie), li:contains(belle)").size()) / lineCount;
	   				thunderlane = (doc.select("li:contains(thunderlane)").size()) / lineCount;
	   				tirek = (doc.select("li:contains(tirek)").size()) / lineCount;
	   				trenderhoof = (doc.select("li:contains(trenderhoof)").size()) / lineCount;
	   				trixieLulamoon = (doc.select("li:contains(trixie), li:contains(lulamoon)").size()) / lineCount;
	   				twilightSparkle = (doc.select("li:contains(twilight), li:contains(sparkle)").size()) / lineCount;
	   				twilightVelvet = (doc.select("li:contains(twilight velvet)").size()) / lineCount;
	   				twist = (doc.select("li:contains(twist)").size()) / lineCount;
	   				umbra = (doc.select("li:contains(umbra)").size()) / lineCount;
	   				vinylScratch = (doc.select("li:contains(vinyl), li:contains(scratch)").size()) / lineCount;
	   				zecora = (doc.select("li:contains(zecora)").size()) / lineCount;
	   				
	   				//not ponies
	   				clop = (doc.select("li:contains(penis), li:contains(marehood), li:contains(vagina), li:contains(cum), li:contains(sex), li:contains(teats), li:contains(cock), li:contains(clit), li:contains(pussy), li:contains(orgasm), li:contains(semen), li:contains(ejaculat), li:contains(lust), li:contains(moan), li:contains(thrust), li:contains(climax), li:contains(pound), li:contains(groin)").size()) / lineCount;
	   				
	   				//properties file
	   				if(saveMetadata){
	   					// A new Properties object for each paste, so keys from the previous paste
	   					// are not carried over. Every value is stored as a string through + "".
	   					metadata = new Properties();
	   					
	   					metadata.setProperty("Adagio Dazzle", adagioDazzle + "");
	   					metadata.setProperty("Ahuizotl", ahuizotl + "");
	   					metadata.setProperty("Aloe", aloe + "");
	   					metadata.setProperty("Anon", anon + "");
	   					metadata.setProperty("Applebloom", applebloom + "");
	   					metadata.setProperty("Apple Fritter", appleFritter + "");
	   					metadata.setProperty("Applejack", applejack + "");
	   					metadata.setProperty("Aria Blaze", ariaBlaze + "");
	   					metadata.setProperty("Big Macintosh", bigMacintosh + "");
	   					metadata.setProperty("Blossomforth", blossomforth + "");
	   					metadata.setProperty("Blueblood", blueblood + "");
	   					metadata.setProperty("Bulk Biceps", bulkBiceps + "");
	   					metadata.setProperty("Braeburn", braeburn + "");
	   					metadata.setProperty("Cadance", cadance + "");
	   					metadata.setProperty("Caramel", caramel + "");
	   					metadata.setProperty("Celestia", celestia + "");
	   					metadata.setProperty("Cheerilee", cheerilee + "");
	   					metadata.setProperty("Cheese Sandwich", cheeseSandwich + "");
	   					metadata.setProperty("Chrysalis", chrysalis + "");
	   					metadata.setProperty("Cloudchaser", cloudchaser + "");
	   					metadata.setProperty("Coco Pommel", cocoPommel + "");
	   					metadata.setProperty("Daring Do", daringDo + "");
	   					metadata.setProperty("Derpy", derpy + "");
	   					metadata.setProperty("Diamond Tiara", diamondTiara + "");
	   					metadata.setProperty("Discord", discord + "");
	   					metadata.setProperty("Double Diamond", doubleDiamond + "");
	   					metadata.setProperty("Eris", eris + "");
	   					metadata.setProperty("Fancy Pants", fancyPants + "");
	   					metadata.setProperty("Featherweight", featherweight + "");
	   					metadata.setProperty("Femanon", femanon + "");
	   					metadata.setProperty("Filthy Rich", filthyRich + "");
	   					metadata.setProperty("Flash Sentry", flashSentry + "");
	   					metadata.setProperty("Fleetfoot", fleetfoot + "");
	   					metadata.setProperty("Fleur De Lis", fleurDeLis + "");
	   					metadata.setProperty("Flim and Flam", flimFlam + "");
	   					metadata.setProperty("Flitter", flitter + "");
	   					metadata.setProperty("Fluttershy", fluttershy + "");
	   					metadata.setProperty("Gilda", gilda + "");
	   					metadata.setProperty("Granny Smith", grannySmith + "");
	   					metadata.setProperty("Harshwhinny", harshwhinny + "");
	   					metadata.setProperty("Hoity Toity", hoityToity + "");
	   					metadata.setProperty("Iron Will", ironWill + "");
	   					metadata.setProperty("Junebug", junebug + "");
	   					metadata.setProperty("Lightning Dust", lightningDust + "");
	   					metadata.setProperty("Little League", littleLeague + "");
	   					metadata.setProperty("Lotus", lotus + "");
	   					metadata.setProperty("Luna", luna + "");
	   					metadata.setProperty("Lyra Heartstrings",lyraHeartstrings + "");
	   					metadata.setProperty("Mane-iac", maneiac + "");
	   					metadata.setProperty("Maud Pie", maudPie + "");
	   					metadata.setProperty("Mayor Mare", mayorMare + "");
	   					metadata.setProperty("Night Glider", nightGlider + "");
	   					metadata.setProperty("Night Light", nightLight + "");
	   					metadata.setProperty("Nightmare Moon", nightmareMoon + "");
	   					metadata.setProperty("Octavia Melody",octaviaMelody + "");
	   					metadata.setProperty("Party Favor", partyFavor + "");
	   					metadata.setProperty("peachbottom", peachbottom + "");
	   					metadata.setProperty("Photo Finish", photoFinish + "");
	   					metadata.setProperty("Pinkie Pie", pinkiePie + "");
	   					metadata.setProperty("Pipsqueak", pipsqueak + "");
	   					metadata.setProperty("Prim hemline", primHemline + "");
	   					metadata.setProperty("Rainbow Dash", rainbowDash + "");
	   					metadata.setProperty("Rarity", rarity + "");
	   					metadata.setProperty("Redheart", redheart + "");
	   					metadata.setProperty("Roseluck", roseluck + "");
	   					metadata.setProperty("Sapphire Shores", sapphireShores + "");
	   					metadata.setProperty("Scootaloo", scootaloo + "");
	   					metadata.setProperty("Shining Armor", shiningArmor + "");
	   					metadata.setProperty("Silver Spoon", silverSpoon + "");
	   					metadata.setProperty("Snails", snails + "");
	   					metadata.setProperty("Snips", snips + "");
	   					metadata.setProperty("Soarin", soarin + "");
	   					metadata.setProperty("Sombra", sombra + "");
	   					metadata.setProperty("Sonata Dusk", sonataDusk + "");
	   					metadata.setProperty("Spike", spike + "");
	   					metadata.setProperty("Spitfire", spitfire + "");
	   					metadata.setProperty("Starlight Glimmer", starlightGlimmer + "");
	   					metadata.setProperty("Starswirl the Bearded", starswirlTheBearded + "");
	   					metadata.setProperty("Sugar Belle", sugarBelle + "");
	   					metadata.setProperty("Sunset Shimmer", sunsetShimmer + "");
	   					metadata.setProperty("Suri Polomare", suriPolomare + "");
	   					metadata.setProperty("Sweetie Belle", sweetieBelle + "");
	   					metadata.setProperty("Thunderlane", thunderlane + "");
	   					metadata.setProperty("Tirek", tirek + "");
	   					metadata.setProperty("Trenderhoof", trenderhoof + "");
	   					metadata.setProperty("Trixie Lulamoon", trixieLulamoon + "");
	   					metadata.setProperty("Twilight Sparkle", twilightSparkle + "");
	   					metadata.setProperty("Twilight Velvet", twilightVelvet + "");
	   					metadata.setProperty("Twist", twist + "");
	   					metadata.setProperty("Umbra", umbra + "");
	   					metadata.setProperty("Vinyl Scratch", vinylScratch + "");
	   					metadata.setProperty("Zecora", zecora + "");
	   					// Besides the ratios, it records the source URL, line count, title, author
	   					// and edit times taken from the page.
	   					metadata.setProperty("link", s);
	   					metadata.setProperty("line_count", lineCount + "");
	   					metadata.setProperty("title", title);
	   					metadata.setProperty("writefag", writefag);
	   					metadata.setProperty("first_edit", firstEdit);
	   					metadata.setProperty("last_edit", lastEdit);
	   					metadata.setProperty("clop", clop + "");	   					
	   				}
				}catch(NullPointerException e){
					// Covers the null doc left by an unreachable site and any missing elements;
					// all of these end the run as a block.
					ipBlock = true;
				} 			
			}
			try{
				link = link.substring(0, 20) + "raw.php?i=" + link.substring(20);
			}catch(Exception e){
				problems = true;
			}
			
			// An entry with neither author nor title is handled like a block, so the run stops at
			// this entry.
			if(writefag.length() == 0 && title.length() == 0){
				ipBlock = true;
			}
			// Returns before any directory or file is created, leaving the entry unsaved; run()
			// then stops and keeps this entry in the saved list.
			if(ipBlock){
				return;
			}
			
			// With subfolders on, the author name is made file-safe and ends in "/", so each
			// author gets a directory. Otherwise the files go straight into the output folder.
			if(subfoldersB){
				writefag = rework(writefag) + "/";
			}else{
				writefag = "";
			}
		   	File path = new File(outputText.getText() + "/" + writefag);
	   		// mkdirs returns false when the directory already exists, so only new directories are
	   		// logged.
	   		try{if(path.mkdirs()){
	   			System.out.println("Directory Created: " + outputText.getText() + "/" + writefag); }
	   		}catch(Exception e){e.printStackTrace(); }
	   		
		   	// Common base path for the .txt and .properties files. For example, output "stories",
		   	// author "name" and title "A: B" give "stories/name/A_ B".
		   	filepath = outputText.getText() + "/" + writefag + rework(title);
		   		   		
		   	statusText.setText(filepath);
		   	System.out.println(filepath);
		   	File pasteFile = new File(filepath + ".txt");
		   	File metaFile = new File(filepath + ".properties");
		   	
		   	// metadata is built only in the links-only branch, so it is stored only in that mode.
		   	if(saveMetadata && !formatted){
		   		try {
					metadata.store(new PrintWriter(metaFile), "metadata for " + title);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
		   	}
		   	
			URL website = null;
			FileOutputStream fos = null;
			ReadableByteChannel rbc = null;
			
			PrintWriter pw = null;
			
			// Formatted mode copies the raw paste stream byte for byte into the .txt file, with
			// Long.MAX_VALUE as the transfer limit.
			if(formatted){
				try {
					website = new URL(link);
					rbc = Channels.newChannel(website.openStream());
					fos = new FileOutputStream(pasteFile);
					fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
					fos.close();
					rbc.close();
				} catch (IOException e) {
					// Same probe as above: a reachable home page marks only this entry
					// unsuccessful, while an unreachable one sets the block.
					try{Jsoup.connect("http://pastebin.com/").get();
						unsuc.add(s);
					}catch(IOException e1){
						ipBlock = true;
					}
				}
				// Returns here so the scraped-lines writer below, which relies on lines from
				// links-only mode, is skipped.
				return;
			}
				
				// Links-only mode writes each list item's text as one line, rebuilding the paste
				// from its displayed lines.
				try {
					pw = new PrintWriter(pasteFile);
					for(Element line : lines){
						pw.println(line.text());
					}
					pw.close();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

		}
	}
	
	/**
	 * Makes a string usable as a file or directory name. Each of / \ * : ? > < | becomes "_", and
	 * a double quote becomes a single quote. For example, "a/b:c?" gives "a_b_c_".
	 */
	public String rework(String s){
		s = s.replace("/", "_");
		s = s.replace("\\", "_");
		s = s.replace("*", "_");
		s = s.replace(":", "_");
		s = s.replace("?", "_");
		s = s.replace("\"", "\'");
		s = s.replace(">", "_");
		s = s.replace("<", "_");
		s = s.replace("|", "_");
		return s;
	}
	
	/**
	 * Overwrites the input file with arr from index x to the end, so the next start resumes there.
	 * For example, with 10 entries and x = 4, entries 4 to 9 remain. In links-only mode, the
	 * rewritten file then holds only the extracted links, one per line. The method also overwrites
	 * unsuccessful.txt with every entry collected in unsuc.
	 */
	public void saveList(int x){
		try{
			PrintWriter saveWriter = new PrintWriter(inputFile);
			while(x < arr.length){
				saveWriter.println(arr[x]);
				x++;
			}
			saveWriter.close();
			
			unsucArr = unsuc.toArray(new String[0]);
			PrintWriter unsucWriter = new PrintWriter(unsucFile);
			for(int i = 0; i < unsucArr.length; i++){
				unsucWriter.println(unsucArr[i]);
			}
			unsucWriter.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits s at each occurrence of the separator and keeps empty pieces. For example, "a>>><>>b"
	 * gives ["a", "b"] and "a>>><>>" gives ["a", ""]. An empty separator or a string without it
	 * gives a single element, which prevents an endless loop on an empty separator.
	 */
	public String[] processInput(String s){
		List<String> sal = new ArrayList<String>();
		while(seperator.length() != 0 && s.indexOf(seperator) != -1){
			sal.add(s.substring(0, s.indexOf(seperator)));
			s = s.substring(s.indexOf(seperator) + seperator.length());
		}
		sal.add(s);
		return sal.toArray(new String[0]);
	}
	
	public static void main(String[] args){
		new GTDownloader();
	}

	/**
	 * Every event first re-syncs the syntax controls with the selected mode, then handles syntax
	 * button clicks and the start button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		sepText.setEnabled(modeB2.isSelected());
		strB[0].setEnabled(modeB2.isSelected());
        strB[1].setEnabled(modeB2.isSelected());
        strB[2].setEnabled(modeB2.isSelected());
        strucText.setEnabled(modeB2.isSelected());
		
		// Each click moves a syntax button's label through the cycle Writefag, Title, Link, empty,
		// and back to Writefag.
		if(e.getSource().equals(strB[0]) || e.getSource().equals(strB[1]) || e.getSource().equals(strB[2])){
			if(((JButton) e.getSource()).getText().equals("Writefag")){
				((JButton) e.getSource()).setText("Title");
			}else if(((JButton) e.getSource()).getText().equals("Title")){
				((JButton) e.getSource()).setText("Link");
			}else if(((JButton) e.getSource()).getText().equals("Link")){
				((JButton) e.getSource()).setText("");
			}else if(((JButton) e.getSource()).getText().equals("")){
				((JButton) e.getSource()).setText("Writefag");
			}
		}
		
		// Rebuilds the syntax preview so the separator appears only between two non-empty labels.
		// sep1 shows when the first label and either of the others are set, and sep2 shows when
		// the second and third are both set. For example, labels Writefag, empty, Link give
		// "Writefag>>><>>Link".
		if(e.getSource().equals(strB[0]) || e.getSource().equals(strB[1]) || e.getSource().equals(strB[2])){
			if(strB[0].getText().length() == 0){
				b1 = false;
			}else{
				b1 = true;
			}
			if(strB[1].getText().length() == 0){
				b2 = false;
			}else{
				b2 = true;
			}
			if(strB[2].getText().length() == 0){
				b3 = false;
			}else{
				b3 = true;
			}
			if(b1 && b2 && b3){
				sep1 = sepText.getText();
				sep2 = sepText.getText();
			}if(b1 && b2 && !b3){
				sep1 = sepText.getText();
				sep2 = "";
			}if(b1 && !b2 && b3){
				sep1 = sepText.getText();
				sep2 = "";
			}if(!b1 && b2 && b3){
				sep1 = "";
				sep2 = sepText.getText();
			}if(!b1 && !b2 && b3){
				sep1 = "";
				sep2 = "";
			}if(!b1 && b2 && !b3){
				sep1 = "";
				sep2 = "";
			}if(b1 && !b2 && !b3){
				sep1 = "";
				sep2 = "";
			}if(!b1 && !b2 && !b3){
				sep1 = "";
				sep2 = "";
			}
			strucText.setText(strB[0].getText() + sep1 + strB[1].getText() + sep2 + strB[2].getText());
		}
		
		// Start is ignored while a run is in progress; the option values are captured here so the
		// worker uses the state they had at start.
		if(e.getSource().equals(startD) && !currentlyRunning){
			subfoldersB = subfolder.isSelected();
			formatted = modeB2.isSelected();
			saveMetadata = metadataC.isSelected();
			
			// This local variable shadows the field of the same name and only decides whether the
			// input file opened.
			boolean problems = false;
			
			   	inputFile = new File(inputText.getText());
			   	Scanner sc = null;
			   	if(!problems){
				   	try {
				    	sc = new Scanner(inputFile);
				   	}catch(FileNotFoundException e1){
				    	e1.printStackTrace();
				   		problems = true;
				    	// A missing input file only shows a status message; no run starts and
				    	// currentlyRunning stays false.
				    	statusText.setText("Could not find " + inputFile.getPath());
				   	}	
			   	}
		   	
			   	if(!problems){
			   	currentlyRunning = true;

			    // Formatted mode keeps each input line whole for splitting later. Links-only mode
			    // pulls the pastebin URLs out of each line.
			    links = new ArrayList<String>();
			   	while(sc.hasNextLine()){
			   		if(formatted){
			   			links.add(sc.nextLine());
			   		}else{
			   			parseLine(sc.nextLine());
			   		}
		    	}
			   	arr = links.toArray(new String[0]);
			   	System.out.println(arr.length);
			    
			   	// The separator is read once here, so edits made during a run do not affect the
			   	// splitting in download.
			   	seperator = sepText.getText();
			   	
			   	// Downloads run off the event thread so the window stays responsive;
			   	// currentlyRunning blocks a second start until run() finishes.
			   	new Thread(this).start();

			}
		}
	}
	
	/**
	 * Preview from typing in the separator field. It places the separator between all three
	 * labels, empty ones included.
	 */
	public void keyTyped(KeyEvent e){
		strucText.setText(strB[0].getText() + sepText.getText() + strB[1].getText() + sepText.getText() + strB[2].getText());
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// The same refresh on release picks up the edit the key made to the separator field.
		strucText.setText(strB[0].getText() + sepText.getText() + strB[1].getText() + sepText.getText() + strB[2].getText());
		
	}

	@Override
	public void run() {
		// Clears any block left from a previous run before walking arr from the start.
		ipBlock = false;
		ir = 0;
    	while((ir < arr.length) && !(ipBlock)){
			if(formatted){
				// A formatted line without the separator cannot be split into fields, so it is
				// recorded as unsuccessful without any download.
				if(arr[ir].indexOf(seperator) != -1){
					download(arr[ir]);
				}else{
					unsuc.add(arr[ir]);
				}
			}else{
				download(arr[ir]);
			}
			ir++;
   		}
    	// The loop increments ir after the entry that set the block, so stepping back keeps that
    	// entry. For example, a block at arr[3] leaves ir at 4, and the decrement makes saveList
    	// start at 3.
    	if(ipBlock){
    		statusText.setText("Connection Error.");
    		ir--;
    	}else{
    		statusText.setText("Download finished.");
    	}
    	// Saves progress whether the run ended normally or on a block; after a full run, ir equals
    	// arr.length, so the input file is left empty.
    	saveList(ir);

    	// Cleared last so a new start cannot begin until the lists have been saved.
    	currentlyRunning = false;
	}
}
