package com.garravik.toolselector;

import com.garravik.module.logging.LogUtilities;
import com.garravik.toolselector.profile.Profile;
import com.garravik.toolselector.profile.ToolProfile;
import com.garravik.toolselector.ui.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This program selects a tool to run from a profile and passes input arguments
 * through to the translation method for that tool (see ToolProfile).
 * 
 *
 */
public class ToolSelector {
	private static final Logger logger = LoggerFactory.getLogger(ToolSelector.class);

	/** The default profile ID */
	static final String DEFAULT_PROFILE_ID = "toolselector"; //$NON-NLS-1$
	
	/** String format for the profile ID argument; group 1 captures the profile ID */
	static final Pattern PATTERN_ARG_PROFILE = Pattern.compile("-profile=([\\w\\-_]+)"); //$NON-NLS-1$
	
	/**
	 * This is Integer.MIN_VALUE, -2147483648, used as the exit status when this program fails
	 * rather than the tool.
	 */
	static final int RETURNCODE_ERROR = 0x80000000;
	
	private final Profile profile;
	
	/**
	 * @param args ToolSelector expects the first argument to be the
	 *             profile ID in the format "-profile=PROFILEID" and all
	 *             subsequent arguments to be passed along to the selected
	 *             tool for execution.
	 */
	public static void main(String[] args) {
		// Logging is set up before anything else so the messages below reach the log file.
		initLogger();
		
		// log the current time so log files can be matched to runs
		Calendar cal = Calendar.getInstance(Locale.US);
		logger.info("Current time:  " + cal.getTime());

		logger.info("Program arguments:  " + Arrays.toString(args));
		
		// use the system look and feel
		initUI();
		
		// handle usage requests
		if(args.length == 0 || isUsageRequest(args[0])) {
			logger.info("Printing program usage information to standard output stream");
			printUsage();
			exit(0);
		}
		
		// handle request for profile ID
		String profileID = profileIDFromArgs(args);
		if(profileID == null) {
			logger.error("First argument must specify a profile to use");
			printUsage();
			// exit never returns, so from here on args[0] is the matched profile argument.
			exit(RETURNCODE_ERROR);
		}
		
		// at this point we've assured that args[0] denotes the profile ID
		// so remove it and pass the remaining args through
		args = Arrays.copyOfRange(args, 1, args.length);

		logger.info("Profile ID:  " + profileID);
		logger.info("Input arguments:  " + Arrays.toString(args));
		try {
			Properties profileProps = loadProfileProps(profileID);
			Profile profile = ProfileFactory.loadProfile(profileID, profileProps);
			// This IOException is caught by the outer handler and ends in RETURNCODE_ERROR.
			if(profile == null)
				throw new IOException("Profile '" + profileID + "' defines no tool priority");
			ToolSelector ts = new ToolSelector(profile);
			
			try {
				int rval = ts.run(args);
				// handle Launch4J limitation w/ return codes
				if(rval == -1) {
					logger.warn("Remapping error code from -1 to -2 due to Launch4J limitation");
					rval = -2;
				}
				// exit never returns, so the code after these try blocks runs only on failure.
				exit(rval);
			} catch(IOException e) {
				logger.error("Selected tool could not be run", e);
			} catch(InterruptedException e) {
				logger.error("Selected tool was interrupted while running", e);
			}
		} catch(FileNotFoundException e) {
			logger.error("Profile ini file '" + profileIniFilename(profileID) + "' was not found");
		} catch(IOException e) {
			logger.error("Profile ini file could not be loaded", e);
		}
		
		// if we reach this point, an error occurred
		exit(RETURNCODE_ERROR);
	}
	
	private static boolean isUsageRequest(String arg) {
		return "/?".equals(arg) //$NON-NLS-1$
				|| "-?".equals(arg) //$NON-NLS-1$
				|| "-h".equals(arg); //$NON-NLS-1$
	}

	private static void printUsage() {
		// print usage to standard output as well as in a dialog
		printUsage(System.out);

		StringWriter sw = new StringWriter();
		printUsage(new PrintWriter(sw));
		
		MessageDialog md = new MessageDialog(ToolSelector.class.getSimpleName());
		md.setMessage(sw.toString());
		md.setVisible(true);
	}
	
	/**
	 * Both overloads print the same text, so they must be edited together.
	 */
	private static void printUsage(PrintStream out) {
		out.println("Usage: " + ToolSelector.class.getSimpleName() + " -profile=<profile_id> [arg0 [arg1 [...]]]"); //$NON-NLS-1$ //$NON-NLS-2$
		out.println("  -profile  - identifies the profile to load"); //$NON-NLS-1$
		out.println("   argN     - optional command-line argument(s) to pass to the selected tool"); //$NON-NLS-1$
		out.println();
	}
	
	private static void printUsage(PrintWriter out) {
		out.println("Usage: " + ToolSelector.class.getSimpleName() + " -profile=<profile_id> [arg0 [arg1 [...]]]"); //$NON-NLS-1$ //$NON-NLS-2$
		out.println("  -profile  - identifies the profile to load"); //$NON-NLS-1$
		out.println("   argN     - optional command-line argument(s) to pass to the selected tool"); //$NON-NLS-1$
		out.println();
	}

	/**
	 * Free log file, log the exit code, and exit with returnCode
	 * @param returnCode program return code
	 */
	static void exit(int returnCode) {
		// This is logged before freeLog, because nothing logged after the context stops is
		// written.
		logger.info("ToolSelector exiting with return code " + returnCode); //$NON-NLS-1$
		LogUtilities.freeLog(LogUtilities.getRootLogger());
		System.exit(returnCode);
	}
	
	/**
	 * Loads the properties/ini files for the given profile
	 * @param profileID the ID to associate the profile with
	 * @return the Properties object containing the contents of the file
	 * @throws FileNotFoundException if the file for this profile does not exist
	 * @throws IOException
	 */
	static Properties loadProfileProps(String profileID) throws IOException {
		logger.info("Loading properties for profile '" + profileID + "'");
		File fProfile = new File(profileIniFilename(profileID));
		// The relative file name resolves against the current working directory, not the program's
		// location.
		FileInputStream fis = new FileInputStream(fProfile);
		Properties props = new Properties();
		props.load(fis);
		return props;
	}
	
	/**
	 * Returns the filename for profile's ini file
	 * @param profileID identifies the profile to load
	 * @return String filename, without any path information
	 */
	static String profileIniFilename(String profileID) {
		// "toolselector" gives "toolselector.ini".
		return profileID + ".ini"; //$NON-NLS-1$
	}
	
	/**
	 * Retrieves the profile ID from the program arguments.
	 * @param args program arguments to parse
	 * @return String profile ID, or null if one cannot be found
	 */
	static String profileIDFromArgs(String[] args) {
		if(args.length > 0) {
			Matcher m = PATTERN_ARG_PROFILE.matcher(args[0]);
			if(m.matches())
				return m.group(1);
		}
		return null;
	}

	/**
	 * Initialize the logging system
	 */
	static void initLogger() {
		// The warning is held until logging is configured, so it lands in the new log file rather
		// than the default console output.
		boolean logWarning = false;
		/* Try to create the toolselector log file in the
		 * ToolSelector directory under ${APPDATA}. You can't guarantee this
		 * directory exists though, so use the installation directory
		 * if it doesn't.
		 */
		try {
			File logFile;
			File toolSelectorAppDataDir = getToolSelectorAppDataDir();
			if(toolSelectorAppDataDir==null){
				logWarning = true;
				logFile = new File("toolselector.log");
			}
			else logFile = new File(toolSelectorAppDataDir, "toolselector.log");
			if(logFile.exists()) {
				try {
					// The result of delete is ignored. The file appender truncates the file
					// anyway, since append is disabled.
					logFile.delete();
				} catch(Exception e) {
					logger.error("Unable to delete logfile", e);
				}
			}
			// The console sink is off, so after this messages go only to the file.
			LogUtilities.initLoggingSystem(logFile.getCanonicalPath(), false);
		} catch(IOException e) {
			// getCanonicalPath is the only IOException source here. It runs before the context is
			// reset, so logging keeps its prior configuration.
			logger.error("Unable to configure file appender for logger", e);
		}
		
		if(logWarning){
			logger.warn("Unable to create directory for ToolSelector log file. Defaulting to installation directory.");
		}
		
		logger.info("Logger initialization complete");
	}
	
	/**
	 * Returns the ToolSelector directory under ${APPDATA}, creating it if needed.
	 * @return the directory, or null if APPDATA is not set or the directory is unavailable
	 */
	private static File getToolSelectorAppDataDir(){
		File toolSelectorAppDataDir = null;
		String appDataRoot = System.getenv("APPDATA");
		if(appDataRoot!=null){
			toolSelectorAppDataDir = new File(appDataRoot, "AppVendor"+File.separator+"ToolSelector");
			// mkdirs also returns false when the directory already exists, so success is judged by
			// isDirectory instead.
			toolSelectorAppDataDir.mkdirs();
			if(!toolSelectorAppDataDir.isDirectory()){
				toolSelectorAppDataDir = null;
			}
		}
		return toolSelectorAppDataDir;
	}

	/**
	 * Call this method ASAP during program execution, so that Swing UI components
	 * will be pretty
	 */
	static void initUI() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			logger.warn("Unable to set system look and feel", e);
		}
	}
	
	/**
	 * Helper method to get an array of tool IDs in priority order from the give profile
	 * @param p the Profile to get ordered tool IDs from
	 * @return List of String tool IDs in priority order
	 */
	static List<String> toolIDsByPriority(Profile p) {
		List<ToolProfile> ltp = p.getToolsByPriority();
		String[] ltpIDs = new String[ltp.size()];
		int i = 0;
		for(ToolProfile tp : ltp) {
			ltpIDs[i++] = tp.getToolID();
		}
		// The returned list is fixed-size and backed by the array.
		return Arrays.asList(ltpIDs);
	}
	
	/**
	 * Construct with the non-null Profile that defines the tools this program will
	 * be selecting from and running.
	 * 
	 * @param profile non-null instance of Profile
	 */
	public ToolSelector(Profile profile) {
		this.profile = profile;
		
		logger.info("Tool priority, as defined in profile:  " + toolIDsByPriority(profile));
	}
	
	/**
	 * Select and run the tool identified by defined by the loaded profile and
	 * the given input arguments.
	 * @param inputArgs The arguments to pass to the selected tool
	 * @return The tool's return code, as translated by the selected ToolProfile
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int run(String... inputArgs) throws IOException, InterruptedException {
		// get the tool for this program to run, and its translated arg array
		ToolProfile tp = profile.getFirstMatchingTool(inputArgs);
		// A null tool becomes an IOException, which main logs before exiting with
		// RETURNCODE_ERROR.
		if(tp == null)
			throw new IOException("No tool in the profile accepts the arguments " + Arrays.toString(inputArgs));
		logger.info("Selected tool:  " + tp.getToolID());
		logger.info("Selected tool path:  " + tp.getPath());
		String[] toolArgs = tp.translateArgs(inputArgs);
		logger.info("Tool arguments:  " + Arrays.toString(toolArgs));
		
		// run the selected tool w/ translated arg array
		logger.info("Starting selected tool and waiting for return code");
		int returnCode = runTool(tp.getPath(), toolArgs);
		logger.info("Selected tool return code:  " + returnCode);

		// return tool's return code as translated by the ToolProfile
		return tp.translateReturnCode(returnCode);
	}
	
	/**
	 * Execute the program specified by path with given arguments
	 * @param path the path of the executable to run
	 * @param args the argument array to run the program with
	 * @return Return code from the executed program
	 * @throws IOException
	 * @throws InterruptedException
	 */
	int runTool(File path, String[] args) throws IOException, InterruptedException {
		// The executable comes first, then the arguments, passed to the OS without a shell, so no
		// quoting or expansion applies.
		String[] commandArgs = new String[args.length + 1];
		commandArgs[0] = path.getAbsolutePath(); // run using the absolute path
		for(int i=0; i<args.length; i++)
			commandArgs[i+1] = args[i];

		// inheritIO makes the tool share this process's standard streams. waitFor blocks until the
		// tool exits.
		ProcessBuilder pb = new ProcessBuilder(commandArgs).inheritIO();
		Process p = pb.start();
		return p.waitFor();
	}
}
