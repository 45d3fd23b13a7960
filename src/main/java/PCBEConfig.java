/*
 * Configures an agent's connection to a UPS, either interactively or from four command-line
 * arguments, and saves the result into m11.cfg and comps.m11. main sets up the console, the
 * message bundle, the install paths and the m11.cfg editor. It then either hands the arguments to
 * processArguments, or checks the stored username and MD5 password hash before asking for new
 * credentials. setUpsConfiguration picks serial or USB; USB is offered only when
 * doesKernelVersionSupportUSB (uname -r compared by meetsKernelVersionRequirement) proves support,
 * or when the check is overridden. All choices live in static fields that writeM11Data and
 * editCompsM11File read last, so those two must run only after the selection steps.
 */
import com.apcc.m11.util.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * All state is held in static fields, and the private constructor blocks instances; the fields
 * filled by the prompt or argument paths are read back when the files are written.
 */
public final class PCBEConfig
{
    /**
     * Opened on m11.cfg in main before either configuration path runs; writeM11Data writes every
     * key through it, so it must be set before that call.
     */
    private static M11Edit theM11Editor;
    /**
     * Both are filled by loadLanguage; getMessageString reads theMessages for every console text,
     * so loadLanguage has to run before any message is printed.
     */
    private static Locale theCurrentLocale;
    private static ResourceBundle theMessages;

    // Configuration data to be written to the .m11 file
    private static int theBuildNumber      = Integer.valueOf("01").intValue();
    /**
     * Trimmed username taken from the stored credentials, from a new prompt, or from the user=
     * argument.
     */
    private static String theUsername     = "";
    /**
     * Holds the stored hash after the credentials are read, then is replaced with a plain-text
     * password before writeM11Data passes it to writeUsernamePassword.
     */
    private static String thePassword     = "";
    /**
     * Second entry of a new password; the new-password loops repeat until it equals thePassword.
     */
    private static String theConfirmPassword = "";
    /**
     * Set to kMICROLINK, kUSB or USB_DESC by setUpsConfiguration or processArguments; main maps it
     * to a display label.
     */
    private static String theSignalType   = "";
    /**
     * Device path for the serial connection: /dev/ttyS0, /dev/ttyS1, a typed path, or the port=
     * argument value; setUpsConfiguration leaves it unchanged when USB is chosen.
     */
    private static String theSerialPort     = "";

    /**
     * Yes or No, derived from theShareUpsInput in setUpsConfiguration, or fixed to No by
     * processArguments.
     */
    private static String theShareUpsState = "";
    /**
     * These two flags select which MicroLink values writeM11Data writes: the serial device URL and
     * port, or the USB URL.
     */
    private static boolean theMicroLinkUPS = false;
    private static boolean theMicroLinkUSBUPS = false;
    private static boolean libUSBPresent;

    /**
     * Filled from the working directory by setPaths and written as the host directory and shutdown
     * keys by writeM11Data.
     */
    private static String kHOST_EXE_DIRECTORY_VAL = "";
    private static String kHOST_COMP_DIRECTORY_VAL = "";
    private static String kHOST_APP_DIRECTORY_VAL = "";
    private static String kOS_SHUTDOWN_EXE_VAL = "";

    // Console Message keys (values pulled from resource file)
    private static final String kAPC = "APC";
    /**
     * Keys looked up in the PCBEConfig resource bundle through getMessageString, which exits the
     * process if a key is missing.
     */
    private static final String kTITLE = "TITLE";
    private static final String kUSERNAME = "USERNAME";
    private static final String kNEW_USERNAME = "NEW_USERNAME";
    private static final String kPROMPT_NEW_USERNAME = "PROMPT_NEW_USERNAME";
    public static final String INVALID_USERNAME = "INVALID_USERNAME";
    private static final String kPASSWORD = "PASSWORD";
    private static final String kNEW_PASSWORD = "NEW_PASSWORD";
    private static final String kPROMPT_NEW_PASSWORD = "PROMPT_NEW_PASSWORD";
    private static final String kCONFIRMPASSWORD = "CONFIRMPASSWORD";
    public static final String INVALID_PASSWORD = "INVALID_PASSWORD";
    private static final String kLOGINERROR = "LOGINERROR";
    private static final String kPASSWORD_ERROR = "PASSWORD_ERROR";
    private static final String kSELECT_SIGNAL = "SELECT_SIGNAL";
    private static final String kIS_IT_SHARE_UPS = "IS_IT_SHARE_UPS";
    private static final String kSELECT_SERIAL = "SELECT_SERIAL";
    private static final String kSERIAL_OTHER = "SERIAL_OTHER";
    private static final String kSELECTED_CONFIGURATION = "SELECTED_CONFIGURATION";
    private static final String kSIGNALTYPE = "SIGNALTYPE";
    private static final String kSHAREUPS = "SHAREUPS";
    private static final String kSERIALPORT = "SERIALPORT";
    private static final String kCONFIRM_OVERRIDE = "CONFIRM_OVERRIDE";
    private static final String kCONFIRM_SETTINGS = "CONFIRM_SETTINGS";
    private static final String kSTART_PCBE = "START_PCBE";
    private static final String kSTARTING_PCBE  = "STARTING_PCBE";
    private static final String kPCBE_STARTED   = "PCBE_STARTED";
    private static final String kCOMMAND_USAGE_MESSAGE = "COMMAND_USAGE_MESSAGE";

    private static final char kLINE_FEED = '\n';
    private static final char kCARRIAGE_RETURN = '\r';
    private static final char kTAB = '\t';

    public static final char kONE_SPACE = ' ';
    public static final char kASTERISK = '*';
    public static final char kCOLON = ':';
    public static final char kQUOTATION = '\"';
    public static final char kQUESTION = '?';
    public static final char kAMPERSAND = '&';

    /**
     * Prompt passed to ConsoleIO for username, password and menu input.
     */
    public static final String kPROMPT = "> ";
    private static final String kWHITE_SPACE = "         ";
    private static final String kSPACE = " ";
    private static final String kDASH_DASH = "--------------------";
    private static final String kBAR = "------------------------------------------------------------";

    private static final String kRS232match = "RS232";
    private static final String kUSBmatch = "USB";

    public static final char kYES_CHAR = 'Y';
    public static final char kNO_CHAR = 'N';
    private static final String kYES = "Yes";
    private static final String kNO = "No";
    private static final String kSMART = "Smart";
    private static final String kSERIAL = "Serial";
    private static final String kSIMPLE = "Simple";
    private static final String kMICROLINK = "MicroLink";
    private static final String kUSB = "USB";
    private static final String kUSB_NO_KERNEL_CHECK = "USB_NO_KERNEL_CHECK";
    private static final String kSHARE = "Share";
    private static final String MICROLINK_DESC = "Serial";
    private static final String USB_DESC = "USB";

    /**
     * Menu choices 1 and 2 of kSerialPrompt; choice 3 lets the user type any device path.
     */
    private static final String kCOM1 = "/dev/ttyS0";
    private static final String kCOM2 = "/dev/ttyS1";

    private static final String kSignalPrompt = MICROLINK_DESC;
    private static final String kUsbPrompt = USB_DESC;
    /**
     * Signal menu: setUpsConfiguration maps entry 1 to the serial MicroLink setup and entry 2 to
     * USB.
     */
    private static final String kCommPrompt = "[1]: " + MICROLINK_DESC + "\n" +
                                              "[2]: " + USB_DESC + "\n" +
                                              "> ";
    /**
     * Serial port menu; only the first character of the reply is checked, and anything other than
     * 1, 2 or 3 re-shows it.
     */
    private static final String kSerialPrompt = "[1]: " + kCOM1 + "\n" +
                                                "[2]: " + kCOM2 + "\n" +
                                                "[3]: Other\n> ";
    /**
     * Run by processArguments only when the fifth argument is start; Runtime.exec splits this
     * string on spaces into the command and its argument.
     */
    private static final String kRUN_PCBE_AGENT = "/etc/init.d/PBEAgent start";

    private static final String kBUNDLE_NAME = "PCBEConfig";
    private static final String kERROR_ACCESS_PROPERTIES_FILE = "An error occurred while accessing the properties file";
    private static final String kUSER_COUNTRY = "user.country";
    private static final String kUSER_LANGUAGE = "user.language";
    private static final String kENGLISH = "en";
    private static final String kUSA = "US";
    /**
     * Configuration file names handed to M11Edit and CompsM11Edit as given.
     */
    private static final String kM11_FILE_NAME = "m11.cfg";
    private static final String kCOMPS_M11_FILE_NAME = "comps.m11";

    // Constants for keys to be written to m11.cfg file
    private static final String kDISCOVERY_LISTENER_PORT = "DiscoveryListener.ListenerPort";
    /**
     * Property keys for m11.cfg; writeM11Data pairs each with a fixed value below or with a path
     * from setPaths.
     */
    private static final String kDISCOVERY_LISTENER_OID = "DiscoveryListener.VersionOid";
    private static final String kNOTIFIER_EXE = "Notifier.NotifierExe";
    private static final String kRS232_SHAREUPS_MODE = "RS232Power Source.ShareUpsMode";
    private static final String kRS232_OPEN_TIMEOUT = "RS232Power Source.OpenTimeout";
    private static final String kRS232_WRITE_DELAY = "RS232Power Source.WriteDelay";
    private static final String kHTTPCOMP_PORT_NUMBER = "httpcomp.PortNumber";
    private static final String kRS232_COMPORT = "RS232Power Source.COMPort";
    private static final String kRS232_SIGNAL_TYPE = "RS232Power Source.SignalingType";
    private static final String kHOST_EXE_DIRECTORY = "host.ExeDirectory";
    private static final String kHOST_COMP_DIRECTORY = "host.ComponentDirectory";
    private static final String kHOST_APP_DIRECTORY = "host.ApplicationDirectory";
    private static final String kOS_SHUTDOWN_EXE = "OSShutdownerlet.ShutdownExe";

    // Value Definitions
    private static final Integer kDISCOVERY_LISTENER_PORT_VAL = new Integer(2161);
    /**
     * Fixed values written unchanged on every run, whatever the user entered.
     */
    private static final String kDISCOVERY_LISTENER_OID_VAL = ".3.4.100.5";
    private static final String kNOTIFIER_EXE_VAL = "notifier";
    private static final Integer kRS232_OPEN_TIMEOUT_VAL = new Integer(4000);
    private static final Integer kRS232_WRITE_DELAY_VAL = new Integer(50);
    private static final Integer kHTTPCOMP_PORT_NUMBER_VAL = new Integer(3052);
    private static final String kOS_NAME = "PicardComponent.OSName";
    private static final String kOS_VERSION = "PicardComponent.OSVersion";
    public static final String kPRODUCT_VERSION = "PicardComponent.VersionNum";
    public static final String kNODE_LEVEL = "Picard.NodeLevel";
    public static final String kFEATURE_LEVEL = "Picard.FeatureLevel";
    /**
     * Compared as strings in writeM11Data and getPCBEVersion; with 5 and DELUXE, the node level
     * written is 1 and the feature level 2.
     */
    public static final String kNODE_LEVEL_VAL = "5";
    public static final String kFEATURE_LEVEL_VAL = "DELUXE";
    private static final String kMICROLINK_DEVICEURL = "MicroLinkPowerSource.DeviceURL";
    private static final String kMICROLINK_SERIALPORT = "MicroLinkPowerSource.SerialPort";
    private static final String kMICROLINK_PROTOCOLID = "MicroLinkPowerSource.ProtocolId";
    /**
     * Protocol id written with the MicroLink keys: this one for serial, the next for USB.
     */
    private static final Integer kMICROLINK_PROTOCOLID_SERIAL = new Integer(1);
    private static final Integer kMICROLINK_PROTOCOLID_USB = new Integer(4);
    private static final String kIpv6Dir = "/proc/sys/net/ipv6";
    private static final String kIpv6File = "/bindv6only";
    private static final String kZero = "0";
    private static final String kOne = "1";
    private static final String kERROR_USBLIBDEP_MISSING = "ERROR_USBLIBDEP_MISSING";
    /**
     * Lowest kernel release accepted for USB on hosts that have /etc/redhat-release, compared by
     * meetsKernelVersionRequirement.
     */
    private static final String kRedhatMinimalKernelVersion = "2.6.32-280";
    private static final String kSuseMinimalKernelVersion = "3.0.13-0";
    /**
     * Prefix of the first argument that enables interactive mode with the kernel check bypassed;
     * it is matched with startsWith, so any suffix is accepted.
     */
    private static final String kOverrideKernelCheck = "skip_kernel_check";

    /**
     * Created first in main; processArguments also calls it to validate names, so it must exist
     * before that path runs.
     */
    private static ConsoleIO consoleIO;
    /**
     * Set by the first argument, and cleared in main when the user declines the override warning,
     * so the next setUpsConfiguration pass applies the kernel check.
     */
    private static boolean theOverrideKernelCheck = false;

    private PCBEConfig()
    {
    }

    /**
     * Exits with 0 after an interactive save, with 1 after processArguments returns, and with 2
     * when processArguments rejects the usage.
     */
    public static void main(String[] theParams)
    throws Exception
    {
        // Set only by a confirmation at the end of the selection loop below.
        boolean configurationFinished = false;

        // Instantiate console I/O object
        consoleIO = new ConsoleIO();

        // Initialize Language and Resource Files
        loadLanguage();

        // Initialize paths.
        setPaths();

        // Grab any existing username and password from m11.cfg file
        theM11Editor = new M11Edit(kM11_FILE_NAME);
        // As used here, an empty vector means no stored account; otherwise the first element is
        // the username and the last the stored password hash. The setup steps above run in this
        // order because each later one uses the console, messages, paths or editor made before it.
        Vector theCredentials = theM11Editor.getUsernamePassword();

        // Arguments other than the kernel check override are processed non-interactively
        if ( theParams.length > 0 )
        {
            String firstArgStr = theParams[0];
            // Only the first argument is examined; with the override prefix any further arguments
            // are ignored and the interactive flow runs with the kernel check bypassed.
            if ( firstArgStr.startsWith(kOverrideKernelCheck) )
            {
                theOverrideKernelCheck = true;
            }
            else
            {
                // Any other arguments take the non-interactive path; if it returns instead of
                // exiting with 2, the process ends with status 1, even after a successful write.
                processArguments(theParams, theCredentials);
                System.exit(1);
            }
        }

        // Display Application Header and Title
        System.out.println();
        System.out.println(getMessageString(kAPC));
        System.out.println(getMessageString(kTITLE));
        System.out.println(kBAR);
        System.out.println();

        // gather username, password, signal type, shell command settings
        if (!theCredentials.isEmpty())
        {
            // check username and password against theM11Editor
            theUsername = theCredentials.firstElement().toString();
            // The last element is compared with the MD5 hex of the typed password, so it holds a
            // hash, not the password itself.
            thePassword = theCredentials.lastElement().toString();
            
            String enteredUsername = "";
            String enteredPassword = "";
            String enteredHash = "";
            
            // Repeats for as long as either the trimmed username or the password hash differs from
            // the stored pair.
            while (!((enteredUsername.equals(theUsername)) &&
                    (enteredHash.equals(thePassword))))
            {
                // prompt for username
                System.out.println(getMessageString(kUSERNAME));
                enteredUsername = consoleIO.getUsername(kPROMPT);
                enteredUsername = enteredUsername.trim();
                
                // prompt for password
                System.out.println(getMessageString(kPASSWORD));
                enteredPassword = consoleIO.getPassword(kPROMPT);
              
                // A fresh MD5 object per attempt hashes only this entry; its hex string is
                // compared against the stored value.
                MD5 theEncrypt = new MD5();
                theEncrypt.Init();
                theEncrypt.Update(enteredPassword);
                enteredHash = theEncrypt.asHex();
                
                // Only a failed attempt prints the login error; a match ends the loop.
                if (!((enteredUsername.equals(theUsername)) &&
                        (enteredHash.equals(thePassword)))) {
                    System.out.println();
                    System.out.println(getMessageString(kLOGINERROR));
                    System.out.println();
                }
            }
            
            boolean changeUsername = false;
            boolean changePassword = false;

            // Each change is optional; answering no keeps the stored username, which is already in
            // theUsername.
            changeUsername = consoleIO.getYNAnswer(getMessageString(kPROMPT_NEW_USERNAME));
            if (changeUsername) 
            {
                // prompt for new username
                System.out.println();             
                System.out.println(getMessageString(kNEW_USERNAME));
                theUsername = consoleIO.getUsername(kPROMPT);
                theUsername = theUsername.trim();
            }

            changePassword = consoleIO.getYNAnswer(getMessageString(kPROMPT_NEW_PASSWORD));
            if (changePassword) 
            {
                // prompt for new password
                boolean firstTimeThrough = true;
                // Repeats until the two newly typed entries match; the mismatch error is shown
                // from the second pass on.
                while (!thePassword.equals(theConfirmPassword)) {
                    if (!firstTimeThrough) {
                        System.out.println(getMessageString(kPASSWORD_ERROR));
                    }
                    firstTimeThrough = false;
                    System.out.println(getMessageString(kNEW_PASSWORD));
                    thePassword = consoleIO.getPassword(kPROMPT);

                    System.out.println(getMessageString(kCONFIRMPASSWORD));
                    theConfirmPassword = consoleIO.getPassword(kPROMPT);
                }
            } else {
                // user kept the same password; store the entered plain text
                thePassword = enteredPassword;
            }
        } else {
            // Exceptions from the console reads are swallowed, so the flow goes on to the UPS
            // setup with whatever username and password were set before the failure.
            try
            {
                // prompt for new username
                System.out.println(getMessageString(kNEW_USERNAME));
                theUsername = consoleIO.getUsername(kPROMPT);
                theUsername = theUsername.trim();

                // prompt for new password
                boolean passwordsMatch = false;
                // Both entries are asked for again until they match; a mismatch prints the error
                // and a blank line first.
                while (!passwordsMatch) {
                    System.out.println(getMessageString(kNEW_PASSWORD));
                    thePassword = consoleIO.getPassword(kPROMPT);
                    System.out.println(getMessageString(kCONFIRMPASSWORD));
                    theConfirmPassword = consoleIO.getPassword(kPROMPT);
                    if (!thePassword.equals(theConfirmPassword)) {
                        passwordsMatch = false;
                        System.out.println(getMessageString(kPASSWORD_ERROR));
                        System.out.println();
                        continue;
                    }
                    passwordsMatch = true;
                }
            }
            catch(Exception e)
            {
            }
        }


        // executed for first run and every subsequent runs
        while (!configurationFinished) {

            // Each pass reruns the full selection, so declining the confirmation below starts over
            // from the signal menu.
            setUpsConfiguration(theOverrideKernelCheck);

            System.out.println();

            // Display label: MicroLink is shown as Serial and USB stays USB; signalDesc also
            // decides below whether the serial port is printed and whether the override warning
            // applies.
            String signalDesc = theSignalType;
            if (kMICROLINK.equals(signalDesc))
            {
                signalDesc = kSERIAL;
            }
            if (USB_DESC.equals(signalDesc))
            {
                signalDesc = kUSB;

                // if on x64 system, then 32-bit libstdc++ must be installed
                String result = readProcessOutput( Runtime.getRuntime().exec("/bin/uname -p") );
                // readProcessOutput joins all output lines, so an x86_64 processor contains 64 and
                // triggers the package checks; any of the three queries below finding a 32-bit
                // libstdc++ passes.
                if (result.contains("64")) {
                    boolean checkPassed = false;

                    // Runs through /bin/sh -c so that the pipe to grep works, since Runtime.exec
                    // with an array does not interpret shell syntax itself.
                    String[] array_i686 = {"/bin/sh","-c","rpm -qa --qf \"%{n}.%{arch}\\n\" | grep libstdc++.i686"};
                    String result_i686  = readProcessOutput( Runtime.getRuntime().exec(array_i686) );
                    if (result_i686.contains("libstdc++.i686")) {
                        checkPassed = true;
                    }

                    String[] array_i386 = {"/bin/sh","-c","rpm -qa --qf \"%{n}.%{arch}\\n\" | grep libstdc++.i386"};
                    String result_i386 = readProcessOutput( Runtime.getRuntime().exec(array_i386) );
                    if (result_i386.contains("libstdc++.i386")) {
                        checkPassed = true;
                    }

                    // The third query covers package names that mark 32-bit builds with a 32bit
                    // suffix rather than an architecture; both words must appear in the output.
                    String[] bit32Array = { "/bin/sh","-c", "rpm -qa | grep libstdc++ | grep 32bit" };
                	String bit32Array_res = readProcessOutput( Runtime.getRuntime().exec(bit32Array) );
                	if ( bit32Array_res.contains("libstdc++") &&
                			bit32Array_res.contains("32bit")) {
                		checkPassed = true;
                	}
                	
                    // A failed check only prints a warning; the USB choice is kept and can still
                    // be confirmed.
                    if (!checkPassed) {
                        System.out.println(getMessageString(kERROR_USBLIBDEP_MISSING));
                    }
                } 
                // done checking
            }

            // Display Configuration Information; Display Selected Configuration for confirmation
            System.out.println();
            System.out.println("== " + getMessageString(kSELECTED_CONFIGURATION) + " ==");
            System.out.println(getMessageString(kSIGNALTYPE) + signalDesc);
            if (kSERIAL.equals(signalDesc))
            {
                System.out.println(getMessageString(kSERIALPORT) + theSerialPort);
            }

            // With the override set and USB chosen, the kernel warnings are shown and the user
            // must accept them explicitly; declining clears the override, so the next
            // setUpsConfiguration pass selects serial if the kernel is not proven to support USB.
            if (theOverrideKernelCheck && kUSB.equals(signalDesc)) {
                System.out.println();
                System.out.println(getMessageString("KERNEL_README"));
                System.out.println(getMessageString("KERNEL_USB_PANIC_WARNING"));
                // The message text acts as a printf format, with the uname -r output as its
                // argument.
                System.out.printf(getMessageString("KERNEL_VERSION_UNKNOWN"), getKernelVersion());
                System.out.println();

                if (consoleIO.getYNAnswer(getMessageString(kCONFIRM_OVERRIDE))) {
                    // done... don't go back through the config again
                    configurationFinished = true;
                }
                else {
                    // go through the process again
                    theOverrideKernelCheck = false;
                }
            }
            else {
                System.out.println();
                // Declining repeats the loop; confirming ends it.
                configurationFinished = consoleIO.getYNAnswer(getMessageString(kCONFIRM_SETTINGS));
            }
        }

        // m11.cfg is written before comps.m11 is changed; writeM11Data exits with 0 on any error,
        // so comps.m11 is then left untouched.
        writeM11Data();
        editCompsM11File();

        System.out.println();
        System.out.println();

        System.exit(0);

    }// end of Main

    /**
     * Reads the process's standard output to the end of the stream and returns it with the lines
     * joined without separators and the outer whitespace trimmed; for example, lines a and b
     * become ab. Standard error is not read, and a null process yields an empty string.
     */
    private static String readProcessOutput(Process process) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        if (null == process) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = null;
        while ( (line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString().trim();
    }

    /**
     * Returns whether actualKernelVersion is at least requiredVersion, comparing major, minor,
     * patch and update in turn. It throws RuntimeException when they cannot be compared: null
     * input, fewer than three dot sections, fewer actual than required sections, a non-numeric
     * major or minor, or differing dash counts in the third section.
     */
    private static boolean meetsKernelVersionRequirement(String actualKernelVersion, String requiredVersion)
    throws RuntimeException
    {
        // Versions are split on "." into at least 3 sections, compared as:
        //  [major].[minor].[patch]-[update]
        // where the third section is further split on "-".

        boolean meetRequirement = false;

        if (actualKernelVersion == null || requiredVersion == null)
        {
            // can't compare, exit
            throw new RuntimeException("Unable to compare kernel versions");
        }

        // shortcut: if both are the same, then default to returning that actualKernelVersion meets the requiredVersion
        if (actualKernelVersion.trim().equals( requiredVersion.trim() ))
        {
            return true;
        }

        // Example: 2.6.32-358.0.1.el6.x86_64 splits into seven sections and 2.6.32-280 into three;
        // only the first three of each are used, and the rest are ignored.
        String[] actualVerSections = actualKernelVersion.split("\\.");
        String[] requiredVerSections = requiredVersion.split("\\.");

        if (actualVerSections.length < 3 || requiredVerSections.length < 3)
        {
            // can't compare, exit
            throw new RuntimeException("Unable to compare kernel versions");
        }
        else if (actualVerSections.length < requiredVerSections.length)
        {
            // can't compare, exit
            throw new RuntimeException("Unable to compare kernel versions");
        }
        else
        {
            try
            {
                int actual_major = Integer.parseInt(actualVerSections[0].trim());
                int actual_minor = Integer.parseInt(actualVerSections[1].trim());

                // The third section is split on dashes into patch and update; a missing or
                // non-numeric part stays 0 instead of failing, so 32-rc gives patch 32 and update
                // 0.
                String[] actualSubVerSections = actualVerSections[2].trim().split("-");
                int actual_patch = 0;
                int actual_update = 0;
                if (actualSubVerSections.length > 0) {
                    try { actual_patch = Integer.parseInt(actualSubVerSections[0].trim()); } catch(Exception ex) { }
                }
                if (actualSubVerSections.length > 1) {
                    try { actual_update = Integer.parseInt(actualSubVerSections[1].trim()); } catch(Exception ex) { }
                }


                // Major and minor must parse; a NumberFormatException here is caught below and
                // rethrown as the comparison failure.
                int required_major = Integer.parseInt(requiredVerSections[0].trim());
                int required_minor = Integer.parseInt(requiredVerSections[1].trim());
                String[] requiredSubVerSections = requiredVerSections[2].trim().split("-");

                int required_patch = 0;
                int required_update = 0;
                if (requiredSubVerSections.length > 0) {
                    try { required_patch = Integer.parseInt(requiredSubVerSections[0].trim()); } catch(Exception ex) { }
                }
                if (requiredSubVerSections.length > 1) {
                    try { required_update = Integer.parseInt(requiredSubVerSections[1].trim()); } catch(Exception ex) { }
                }

                // Both third sections must have the same number of dash parts, so 32-280 against
                // 32 cannot be compared and throws.
                if (actualSubVerSections.length == requiredSubVerSections.length)
                {
                    // Cascade: a larger field gives true, a smaller one leaves false, and an equal
                    // one moves on to the next field. Tracing 2.6.32-358 against 2.6.32-280:
                    // major, minor and patch are equal and update 358 >= 280, so the result is
                    // true.
                    if (actual_major >= required_major) {   // maybe equal
                        if (actual_major > required_major) {
                            meetRequirement = true;
                        }
                        else {
                            if (actual_minor >= required_minor) {   // maybe equal
                                if (actual_minor > required_minor) {
                                    meetRequirement = true;
                                }
                                else {
                                    if (actual_patch >= required_patch) {   // maybe equal
                                        if (actual_patch > required_patch) {
                                            meetRequirement = true;
                                        }
                                        else {
                                            if (actual_update >= required_update) { // equal parsed values meet it too
                                                meetRequirement = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // can't compare, exit
                    throw new RuntimeException("Unable to compare kernel versions");
                }

            }
            catch(NumberFormatException nfe)
            {
                // can't compare, exit
                throw new RuntimeException("Unable to compare kernel versions");
            }
        }



        return meetRequirement;
    }

    /**
     * Method that edits the content of comps.m11 file.
     */
    private static void editCompsM11File()
    {
        CompsM11Edit theCompsM11Editor = new CompsM11Edit(kCOMPS_M11_FILE_NAME);

        // When comps.m11 exists, the same entries are removed on every run and the MicroLink entry
        // is then added, for serial and USB alike.
        if (theCompsM11Editor.doesCompsM11Exist())
        {
            // Delete USB entry if it exists establishing single configuration choice
            theCompsM11Editor.deleteEntry("com.apcc.m11.components.USBPowerSource.USBPowerSource");

            // Delete all existing RS232 entries
            theCompsM11Editor.deleteEntry("com.apcc.m11.components.PowerSource.PowerSource");
            theCompsM11Editor.deleteEntry("com.apcc.m11.components.MicroLinkPowerSource.MicroLinkPowerSource");

            // always include the new MicroLink PowerSource
            theCompsM11Editor.addEntry("com.apcc.m11.components.MicroLinkPowerSource.MicroLinkPowerSource");
        }

        // Determine if the OS supports IPv4 or IPv6, and update the comps.m11 file accordingly
        System.out.println();
        // The IPv4/IPv6 step runs whether or not comps.m11 was found; the Ali and
        // DiscoveryListener entries are deleted only when IPv6 is reported supported and IPv4 is
        // not, and every other combination leaves them in place.
        CheckIPv4IPv6Support lCheckIPvSupport = new CheckIPv4IPv6Support();
        lCheckIPvSupport.checkNetworkInterfaces();

        if ((lCheckIPvSupport.isIPv6Supported()) && (!lCheckIPvSupport.isIPv4Supported()))
        {
        	// IPv6 supported ONLY, remove these entries from comps.m11 file
            theCompsM11Editor.deleteEntry("com.apcc.m11.components.AliCommunication.Ali");
            theCompsM11Editor.deleteEntry("com.apcc.m11.components.DiscoveryListener.DiscoveryListener");
        }
        else if((!lCheckIPvSupport.isIPv6Supported()) && (lCheckIPvSupport.isIPv4Supported()) ||
                (!lCheckIPvSupport.isIPv6Supported()) || (lCheckIPvSupport.isIPv4Supported()))
        {
        	// Otherwise do not delete entries for AliCommunication and DiscoveryListener
        }

    }


    /**
     * Writes all m11 properties (data) to m11.cfg file
     */
    private static void writeM11Data() {
        try
        {
            // add "Picard.NodeLevel" and "Picard.FeatureLevel"
            int nodeLevel;
            // Maps the fixed node level to 3 for OEM, 2 for 25 and 1 otherwise, so the built-in 5
            // writes 1.
            if (kNODE_LEVEL_VAL.equalsIgnoreCase("OEM")) {
                nodeLevel = 3;
            }
            else if (kNODE_LEVEL_VAL.equalsIgnoreCase("25")) {
                nodeLevel = 2;
            }
            else {
                nodeLevel = 1;
            }
            
            int featureLevel;
            // DELUXE maps to 2 and anything else to 1.
            if (kFEATURE_LEVEL_VAL.equalsIgnoreCase("DELUXE")) {
                featureLevel = 2;
            }
            else {
                featureLevel = 1;
            }
            
            // Create Build Number w/Node and Feature Level
            String theVersionNum = getPCBEVersion();

            // Write product version to m11.cfg file
            theM11Editor.writeData(kPRODUCT_VERSION, theVersionNum);

            // Write OS version to m11.cfg file
            OSInfo osInfo = new OSInfo();
            String lOSName = osInfo.getOSName();
            String lOSVer = osInfo.getOSVersion();

            // The OS keys are written only when both the name and the version are available.
            if ((lOSName != null ) && (lOSVer != null ))
            {
                theM11Editor.writeData(kOS_NAME, lOSName );
                theM11Editor.writeData(kOS_VERSION, lOSVer);
            }

            // Write User Name and Passsword to m11.cfg file
            theM11Editor.writeUsernamePassword(theUsername, thePassword);

            // Write DiscoveryListener port and OID values to m11.cfg file
            theM11Editor.writeData(kDISCOVERY_LISTENER_PORT, kDISCOVERY_LISTENER_PORT_VAL);
            theM11Editor.writeData(kDISCOVERY_LISTENER_OID, kDISCOVERY_LISTENER_OID_VAL);

            // Write Notifier executable to m11.cfg file
            theM11Editor.writeData(kNOTIFIER_EXE, kNOTIFIER_EXE_VAL);

            // RS232 and URL
            if (theMicroLinkUPS)
            {
                theM11Editor.writeData(kMICROLINK_DEVICEURL, "RS232://localhost" + ":" + theSerialPort + ":" + "smart");
                theM11Editor.writeData(kMICROLINK_SERIALPORT, theSerialPort);
                theM11Editor.writeData(kMICROLINK_PROTOCOLID, kMICROLINK_PROTOCOLID_SERIAL);
            }

            // USB
            if (theMicroLinkUSBUPS)
            {
                // USB writes the same three keys, with a fixed URL and the USB label in place of a
                // port path; if both flags are set, these writes come after the serial ones.
                theM11Editor.writeData(kMICROLINK_DEVICEURL, "USB" + "://localhost");
                theM11Editor.writeData(kMICROLINK_SERIALPORT, USB_DESC);
                theM11Editor.writeData(kMICROLINK_PROTOCOLID, kMICROLINK_PROTOCOLID_USB);
            }


            theM11Editor.writeData(kHTTPCOMP_PORT_NUMBER, kHTTPCOMP_PORT_NUMBER_VAL);

            // The levels are written as Integers computed above, not as the string constants they
            // come from.
            theM11Editor.writeData(kNODE_LEVEL, new Integer(nodeLevel));
            theM11Editor.writeData(kFEATURE_LEVEL, new Integer(featureLevel));

            // Write location of HOST_EXE_DIRECTORY to m11.cfg file
            theM11Editor.writeData(kHOST_EXE_DIRECTORY, kHOST_EXE_DIRECTORY_VAL);

            // Write location of HOST_COMP_DIRECTORY to m11.cfg file
            theM11Editor.writeData(kHOST_COMP_DIRECTORY, kHOST_COMP_DIRECTORY_VAL);

            // Write location of HOST_APP_DIRECTORY to m11.cfg file
            theM11Editor.writeData(kHOST_APP_DIRECTORY, kHOST_APP_DIRECTORY_VAL);

            // Write location of OSShutdownerlet.ShutdownExe to m11.cfg file
            theM11Editor.writeData(kOS_SHUTDOWN_EXE, kOS_SHUTDOWN_EXE_VAL);
        }
        catch(Exception e)
        {
            // Any exception while writing prints a message and ends the process with status 0;
            // getMessageString looks up this English text as a bundle key, and if the key is
            // absent it prints the text itself and exits.
            System.out.println(getMessageString(kERROR_ACCESS_PROPERTIES_FILE));
            System.exit(0);
        }
    }

    /**
     * Get the complete version of PCBE
     * @return complete version
     */
    private static String getPCBEVersion() {
        // Retrieve product version, major.minor.revision.build
        String theVersionNum = "9.2.1.";
        int theBuild = theBuildNumber;

        if (kNODE_LEVEL_VAL.equalsIgnoreCase("5"))
        {
            if (kFEATURE_LEVEL_VAL.equalsIgnoreCase("DELUXE")) {
                theBuild = theBuild + 600;
            }
            else
            {
                theBuild = theBuild + 100;
            }
        }
        else if (kNODE_LEVEL_VAL.equalsIgnoreCase("25"))
        {
            if (kFEATURE_LEVEL_VAL.equalsIgnoreCase("DELUXE")) {
                theBuild = theBuild + 300;
            }
            else {
                theBuild = theBuild + 200;
            }
        }
        else if (kNODE_LEVEL_VAL.equalsIgnoreCase("OEM"))
        {
            if (kFEATURE_LEVEL_VAL.equalsIgnoreCase("DELUXE")) {
                theBuild = theBuild + 500;
            }
            else {
                theBuild = theBuild + 400;
            }
        }
        else {
            theBuild = theBuild + 100;
        }

        theVersionNum = theVersionNum + theBuild;

        return theVersionNum;
    }


    /**
     * Loads the message resource bundle; the user's country and language
     * are used only when a locale and bundle are already loaded, otherwise en_US
     *
     */
    private static void loadLanguage()
    {
        // The country and language properties are used only on a later call; main calls this once,
        // so the en_US bundle named PCBEConfig is the one loaded.
        String theCountry = System.getProperty(kUSER_COUNTRY);
        String theLanguage = System.getProperty(kUSER_LANGUAGE);

        try
        {
            if ((theCurrentLocale != null) && (theMessages != null))
            {
                theCurrentLocale = new Locale(theLanguage, theCountry);
                theMessages = ResourceBundle.getBundle(kBUNDLE_NAME, theCurrentLocale);
            }
            else // no locale loaded yet, use the English resource bundle
            {
                theCurrentLocale = new Locale(kENGLISH, kUSA);
                theMessages = ResourceBundle.getBundle(kBUNDLE_NAME, theCurrentLocale);
            }
        }
        catch(Exception e)
        {
            // A missing bundle prints the English text directly, since there is no bundle to look
            // it up in, and exits with 0.
            System.out.println(kERROR_ACCESS_PROPERTIES_FILE);
            System.exit(0);
        }

    }


    /**
     * Method retrieves the correct message string from resource file
     * appending a space to the end of the string
     * @param theKey
     * @return message for appropriate language
     */

    public static String getMessageString(String theKey)
    {
        String message = "";
        try
        {
            // The trailing space separates a label from the value printed after it, as in the
            // signal type line. A missing key, or a bundle not yet loaded, ends the process with
            // status 0.
            message = theMessages.getString(theKey) + kSPACE;
        }
        catch (Exception e)
        {
            System.out.println(kERROR_ACCESS_PROPERTIES_FILE);
            System.exit(0);
        }

        return message;
    }


    private static void setPaths()
    {
        // All four values derive from the working directory, so /app gives /app/bin, /app/comp,
        // /app and /app/bin/shutdown; they depend on where the tool is started.
        String currentDir = System.getProperty("user.dir");
        kHOST_EXE_DIRECTORY_VAL = currentDir + "/bin";
        kHOST_COMP_DIRECTORY_VAL = currentDir + "/comp";
        kHOST_APP_DIRECTORY_VAL = currentDir;
        kOS_SHUTDOWN_EXE_VAL = currentDir + "/bin/shutdown";
    }


    /**
     * Engages during first run and subsequent runs until the user confirms the settings
     *
     */
    private static void setUpsConfiguration(boolean ignoreKernelCheck) {
        // Chooses the connection type and, for serial, the device path, storing them in the static
        // fields that writeM11Data reads.
        boolean theShareUpsInput = false;
        boolean signalConfirm = false;
        char signal = '0';
        // Cleared on every call, so a USB choice from an earlier pass does not carry over.
        theMicroLinkUSBUPS = false;

        while (!signalConfirm) {

            // The kernel check is repeated on every loop pass; a failure to compare prints the
            // warnings and leaves support unproven.
            boolean kernelVersionProvedSupportForUSB = false;
            try
            {
            	kernelVersionProvedSupportForUSB = doesKernelVersionSupportUSB();
            }
            catch(Exception e)
            {
            	System.out.println( getMessageString("KERNEL_README")       );
            	System.out.println( getMessageString("KERNEL_USB_PANIC_WARNING") );
            	System.out.printf( getMessageString("KERNEL_VERSION_UNKNOWN"), getKernelVersion() );
            	System.out.println(getMessageString("KERNEL_INSTALL_PATCH") );
            }
            
            // Without the override, an unproven kernel skips the menu entirely and selects serial,
            // so the user sees only the serial port prompts.
            if ( ( !ignoreKernelCheck ) && ( !kernelVersionProvedSupportForUSB ) ) 
            {
            	// USB is not offered, use the serial MicroLink connection
                signal = '3';
                signalConfirm = true;
                continue;
            }
            
            // Interact with user to gather data
            System.out.println();
            System.out.println(getMessageString(kSIGNALTYPE));
        
            // Null, blank or unrecognised input re-shows the menu; only the first character
            // counts, so 12 selects entry 1.
            String signalStr = consoleIO.promptForText(kCommPrompt);
            if (null == signalStr) {
                continue;
            }
            signalStr = signalStr.trim();
            
            if (signalStr.length() < 1)
            {
                continue;
            }

            // menu entry 1 (Serial) maps to MicroLink, entry 2 to USB
            char c = signalStr.charAt(0);
            if (c == '1') 
            {
                signal = '3';
                signalConfirm = true;               
            }
            if (c == '2') 
            {
                signal = '4';
                signalConfirm = true;
            }
        }

        // The loop above yields 3 for entry 1 and 4 for entry 2; 3 sets the serial MicroLink flag
        // and 4 the USB flag.
        switch (signal) {
            case '1':
            {
                theSignalType = kSMART;
                theMicroLinkUPS = false;
                break;
            }
            case '2':
            {
                theSignalType = kSIMPLE;
                System.out.println();
                theShareUpsInput = consoleIO.getYNAnswer(getMessageString(kIS_IT_SHARE_UPS));
                theMicroLinkUPS = false;
                break;
            }
            case '3':
            {
                theSignalType = kMICROLINK;
                theMicroLinkUPS = true;
                break;
            }
            case '4':
            {
                theSignalType = kUSB;
                theMicroLinkUSBUPS = true;
                break;
            }
        }
                    
        // The share state follows theShareUpsInput, which is asked for only in the Simple branch.
        if (theShareUpsInput) 
        {
            theShareUpsState = kYES;
        } 
        else 
        {
            theShareUpsState = kNO;
        }

        // USB UPS bypasses the serial port configuration, it is not relevant to that configuration
        if (!theMicroLinkUSBUPS)
        {
            // must be therefore Serial
            boolean validSerialPortSelected = false;
            // Every signal type other than USB goes through port selection; the input is asked for
            // again until its first character is 1, 2 or 3.
            char descSerialPort = '0';
            while (!validSerialPortSelected)
            {
                System.out.println();
                System.out.println(getMessageString(kSELECT_SERIAL));
                String serialPort = consoleIO.promptForText(kSerialPrompt);

                if (null != serialPort) {
                    serialPort = serialPort.trim();
                    if(serialPort.length() >= 1) {
                        descSerialPort = serialPort.charAt(0);
                        if ( (descSerialPort == '1') || (descSerialPort == '2') || (descSerialPort == '3') ) {
                            validSerialPortSelected = true;
                        }
                    }
                }
            }

            switch (descSerialPort) {
                case '1':
                {
                    theSerialPort = kCOM1;
                    break;
                }
                case '2':
                {
                    theSerialPort = kCOM2;
                    break;
                }
                case '3':
                {
                    // A free-form device path, asked for again until it is non-empty after
                    // trimming, and stored as typed.
                    boolean otherPortEntered = false;
                    while (!otherPortEntered)
                    {
                        System.out.println();
                        theSerialPort = consoleIO.promptForText(getMessageString(kSERIAL_OTHER));
                        if (theSerialPort != null) 
                        {
                            theSerialPort = theSerialPort.trim();
                            if(!theSerialPort.isEmpty())
                                    otherPortEntered = true;
                        }
                    }
                    break;
                }

            }
        }

    }

    /**
     * The host type comes from which release file exists; with neither file present, the result
     * stays false and no comparison runs. Exceptions from the comparison propagate to the callers,
     * which print the kernel warnings.
     */
    private static boolean doesKernelVersionSupportUSB() throws Exception
    {
        boolean result = false;
        boolean isRedhat = (new File("/etc/redhat-release")).exists();
        boolean isSuse = (new File("/etc/SuSE-release")).exists();
        
        String actualKVersion = getKernelVersion();
        if ( isSuse ) {
        	result = false;	// SuSE kernels are not treated as supporting USB
        }
        else if ( isRedhat ) {
        	result = meetsKernelVersionRequirement(actualKVersion, kRedhatMinimalKernelVersion);
        }
        
     
        return result;
    }
    
    /**
     * Returns the trimmed uname -r output, or an empty string if the command cannot be started; an
     * empty result makes meetsKernelVersionRequirement throw, because it has fewer than three
     * sections.
     */
    private static String getKernelVersion() {
        String kVersion = "";
    	try
        {
        	kVersion = readProcessOutput(Runtime.getRuntime().exec("/bin/uname -r"));
        }
        catch(IOException e2)
        {
            // return the empty version
        }
    	return kVersion;
    }
    
    
    /**
     * Method retrieves arguments out of command line
     * and writes user input to m11.cfg and
     * comps.m11 file and starts PCBE agent
     *
     */
    private static void processArguments(String[] theParams, Vector theCredentials) {
        // Expects user=, pass=, signal= and port= in that order, each checked by prefix, with an
        // optional fifth argument start; any invalid entry skips writing.
        boolean invalidInput = false;
        boolean printHelp = false;
        boolean startPCBEAgent = false;

        int len = theParams.length;

        String username = "";
        String passwordText = "";  // Unencrypted password
        String actualSignalType = "";
        
        // only the plain USB signal type requires the kernel version check
        boolean checkKernelForUSB = false;

        // Check number of entries on command line
        if (len < 4)
        {
            //Print output and exit if arguments are not present on command line.
            System.out.println(getMessageString(kCOMMAND_USAGE_MESSAGE));
            // Fewer than four arguments print the usage and exit with 2 before any argument is
            // read, which also keeps the indexes below in range.
            System.out.println( getMessageString("KERNEL_README")          );
            System.out.println( getMessageString("KERNEL_USB_PANIC_WARNING") );
            System.exit(2);
        }

        if (theParams[0].startsWith("user"))
        {
            // The value is everything after the first =, so user=admin gives admin; without an =,
            // pos is 0, the value stays empty and no error is flagged here.
            int pos = theParams[0].indexOf("=") + 1;
            if (pos > 0)
            {
                username = theParams[0].substring(pos).trim();
                // Check validity of username
                if ((!consoleIO.isValidUsername(username)))
                {
                    invalidInput = true;
                }
            }
        }
        else { invalidInput = true; printHelp = true; }

        if (theParams[1].startsWith("pass"))
        {
            // Same parsing for the password; whether it is valid is decided by ConsoleIO.
            int pos = theParams[1].indexOf("=") + 1;
            if (pos > 0)
            {
                passwordText = theParams[1].substring(pos).trim();
                // Check validity of password
                if ((!consoleIO.isValidPassword(passwordText)))
                {
                    invalidInput = true;
                }
            }
        }
        else { invalidInput = true; printHelp = true; }

        // Check validity of signal type
        if (theParams[2].startsWith("signal"))
        {
            int pos = theParams[2].indexOf("=") + 1;
            if (pos > 0)
            {
                actualSignalType = theParams[2].substring(pos).trim();
                // serial or smart, in any case, select the MicroLink serial setup; USB or
                // USB_NO_KERNEL_CHECK select USB, and only the former turns on the kernel check.
                if (actualSignalType.equalsIgnoreCase(kSERIAL) ||
        			actualSignalType.equalsIgnoreCase(kSMART) )
        		{
        			PCBEConfig.theSignalType = kMICROLINK;
                    theShareUpsState = kNO;
                    theMicroLinkUPS = true;
        		} 
        		else if (actualSignalType.equalsIgnoreCase(USB_DESC) ||
        				actualSignalType.equalsIgnoreCase(kUSB_NO_KERNEL_CHECK) ) 
        		{
        			PCBEConfig.theSignalType = USB_DESC;
                    theShareUpsState = kNO;
                    theMicroLinkUSBUPS = true;
                    checkKernelForUSB = actualSignalType.equalsIgnoreCase(kUSB);
        		} else 
                {
                    invalidInput = true;
                    printHelp = true;
                }
            }
        }
        else { invalidInput = true; printHelp = true; }


        // Check validity of serial port
        if (theParams[3].startsWith("port"))
        {
            int pos = theParams[3].indexOf("=") + 1;
            if (pos > 0)
            {
                // The port is taken as given, with no menu or validation; it is used only by the
                // serial device URL.
                theSerialPort = theParams[3].substring(pos).trim();
            }
        }
        else { invalidInput = true; printHelp = true; }

        if (len > 4)
        {
            // Only start, in any case, launches the agent after writing.
            if (theParams[4].equalsIgnoreCase("start"))
            {
                startPCBEAgent = true;
            }
            else
            {
                startPCBEAgent = false;
            }
        }

        // With stored credentials, both the username and the MD5 of the given password must match;
        // a mismatch prints the login error but not the usage text. Without stored credentials,
        // the given values are accepted as they are.
        if (!theCredentials.isEmpty())
        {
            // check username and password against theM11Editor
            theUsername = theCredentials.firstElement().toString();
            thePassword = theCredentials.lastElement().toString();

            MD5 theEncrypt = new MD5();
            theEncrypt.Init();
            theEncrypt.Update(passwordText);
            String enteredHash = theEncrypt.asHex();
            
            if (username.equals(theUsername) && enteredHash.equals(thePassword))
            {
                // assign password to the actual value received in unencrypted state
                thePassword = passwordText;
            }
            else {
                System.out.println(getMessageString(kLOGINERROR));
                invalidInput = true;
            }
        }
        else
        {
            // user submitted password is stored. Skip comparison
            theUsername = username;
            thePassword = passwordText;
        }

        // The kernel check always runs, but its warnings appear only for plain USB;
        // signal=USB_NO_KERNEL_CHECK writes the USB settings whatever the kernel.
        boolean kernelVersionProvedSupportForUSB = false;
        try
        {
            kernelVersionProvedSupportForUSB = doesKernelVersionSupportUSB();
        }
        catch(Exception e)
        {
            if ( checkKernelForUSB ) {
            	System.out.println( getMessageString("KERNEL_README")           );
            	System.out.println( getMessageString("KERNEL_USB_PANIC_WARNING") );
            	System.out.printf( getMessageString("KERNEL_VERSION_UNKNOWN"), getKernelVersion() );
            	System.out.println( getMessageString("KERNEL_INSTALL_PATCH") );
            }
        }
        
        // USB requested on a kernel that is not known to support it
        if ( !invalidInput && checkKernelForUSB && !kernelVersionProvedSupportForUSB ) {
        	// Valid input asking for plain USB on a kernel not proven to support it exits with 2
        	// before anything is written.
        	System.out.println( getMessageString("KERNEL_README")           );
        	System.out.println( getMessageString("KERNEL_USB_PANIC_WARNING") );
        	System.out.printf( getMessageString("KERNEL_VERSION_UNKNOWN"), getKernelVersion() );
        	System.out.println( getMessageString("KERNEL_INSTALL_PATCH") );
        	System.exit(2);
        }

        // Write data if no entries were invalid
        if (!invalidInput)
        {
            // Same write order as the interactive path: m11.cfg first, then comps.m11.
            writeM11Data();

            editCompsM11File();

            // Start PCBE agent if requested by user
            if (startPCBEAgent)
            {
                try
                {
                    // The agent is started without waiting for it or reading its output; a failure
                    // to launch only prints the exception message.
                    Runtime.getRuntime().exec(kRUN_PCBE_AGENT);
                }
                catch(Exception e)
                {
                    System.out.println(e.getMessage());
                }

            }
        }

        // Print help usage information
        if (printHelp)
        {
            //Print output and exit if invalid arguments
            System.out.println(getMessageString(kCOMMAND_USAGE_MESSAGE));
            // Every case that sets printHelp also sets invalidInput, so nothing has been written
            // when the usage is printed here.
            System.out.println( getMessageString("KERNEL_README")          );
            System.out.println( getMessageString("KERNEL_USB_PANIC_WARNING") );
            System.exit(2);
        }

    }

    /**
     * for unit testing for meetsKernelVersionRequirement() method
     */
    private static void runKernelVersionCheckUnitTests() {

        // Each case passes the actual version, the required one, whether a comparison failure is
        // expected, and the expected result when it is not.
        System.out.println("\tpass in nulls");
        
        runSingleUnitTest(null, null, true, false);
        runSingleUnitTest(null, "", true, false);
        runSingleUnitTest("", null, true, false);

        System.out.println("\tnumber of version sections < 4");

        // a version section isn't found in kernel version
        runSingleUnitTest("2.6", "2.6.32-280.3", true, false);
        runSingleUnitTest("2.6", "2.6.32-280.3-5", true, false);
        runSingleUnitTest("2.6", "2.6.32-280.3-default", true, false);

        // a version section isn't found in required version
        runSingleUnitTest("2.6.32-280.3", "2.6", true, false);
        runSingleUnitTest("2.6", "2.6.32", true, false);
        runSingleUnitTest("2.6.32", "2.6", true, false);

        System.out.println("\tnumber of version sections >= 3 but lengths differ");
        runSingleUnitTest("2.6.32","2.6.32-280", true, false);
        runSingleUnitTest("2.6.32","2.6.32-280.4-default", true, false);
        runSingleUnitTest("2.6.32-280","2.6.32", true, false);
        runSingleUnitTest("2.6.32-280.4-default","2.6.32", true, false);
        runSingleUnitTest("2.6.32-280rc","2.6.32-280", true, false);
        runSingleUnitTest("2.6.32-280","2.6.32-280.4", true, false);
        runSingleUnitTest("2.6.32","2.6.32.4", true, false);

        System.out.println("\tlength of 3rd version section differs");
        runSingleUnitTest("2.6.32-280.4","2.6.32.4", true, false);
        runSingleUnitTest("2.6.32.4","2.6.32-280.4", true, false);

        System.out.println("\tsame kernel versions");
        // Identical strings return true through the equality shortcut, even where the third
        // section contains text.
        runSingleUnitTest("2.6.32.4","2.6.32.4", false, true);
        runSingleUnitTest("2.6.32-280.4","2.6.32-280.4", false, true);
        runSingleUnitTest("2.6.32-280.4-5","2.6.32-280.4-5", false, true);
        runSingleUnitTest("2.6.32-280.4-default","2.6.32-280.4-default", false, true);
        runSingleUnitTest("2.6.32.4-5","2.6.32.4-5", false, true);
        runSingleUnitTest("2.6.32.4-default","2.6.32.4-default", false, true);

        // first version section exceeds requirement
        System.out.println("\tFirst section exceeds requirement");
        runSingleUnitTest("3.6.32.4","2.6.32.4", false, true);
        runSingleUnitTest("3.6.32-280.4","2.6.32-280.4", false, true);
        runSingleUnitTest("3.6.32-280.4-5","2.6.32-280.4-5", false, true);
        runSingleUnitTest("3.6.32-280.4-default","2.6.32-280.4-default", false, true);
        runSingleUnitTest("3.6.32.4-5","2.6.32.4-5", false, true);
        runSingleUnitTest("3.6.32.4-default","2.6.32.4-default", false, true);

        // first version section fails requirement
        System.out.println("\tFirst section fails requirement");
        runSingleUnitTest("1.6.32.4","2.6.32.4", false, false);
        runSingleUnitTest("1.6.32-280.4","2.6.32-280.4", false, false);
        runSingleUnitTest("1.6.32-280.4-5","2.6.32-280.4-5", false, false);
        runSingleUnitTest("1.6.32-280.4-default","2.6.32-280.4-default", false, false);
        runSingleUnitTest("1.6.32.4-5","2.6.32.4-5", false, false);
        runSingleUnitTest("1.6.32.4-default","2.6.32.4-default", false, false);

        // 2nd version section exceeds requirement
        System.out.println("Second section exceeds requirement");
        runSingleUnitTest("2.7.32.4","2.6.32.4", false, true);
        runSingleUnitTest("2.7.32-280.4","2.6.32-280.4", false, true);
        runSingleUnitTest("2.7.32-280.4-5","2.6.32-280.4-5", false, true);
        runSingleUnitTest("2.7.32-280.4-default","2.6.32-280.4-default", false, true);
        runSingleUnitTest("2.7.32.4-5","2.6.32.4-5", false, true);
        runSingleUnitTest("2.7.32.4-default","2.6.32.4-default", false, true);
        // Extra trailing sections such as el6 and x86_64 are ignored, because only the first three
        // dot sections are parsed.
        runSingleUnitTest("2.7.32-358.0.1.el6.x86_64","2.6.32-358.0.1", false, true);
        runSingleUnitTest("2.7.31-30.0.1.el6.x86_64","2.6.32-358.0.1", false, true);

        // 2nd version section fails requirement
        System.out.println("Second section fails requirement");
        runSingleUnitTest("2.5.32.4","2.6.32.4", false, false);
        runSingleUnitTest("2.5.32-280.4","2.6.32-280.4", false, false);
        runSingleUnitTest("2.5.32-280.4-5","2.6.32-280.4-5", false, false);
        runSingleUnitTest("2.5.32-280.4-default","2.6.32-280.4-default", false, false);
        runSingleUnitTest("2.5.32.4-5","2.6.32.4-5", false, false);
        runSingleUnitTest("2.5.32.4-default","2.6.32.4-default", false, false);

        // 3rd version section exceeds requirement
        System.out.println("Third section exceeds requirement");
        runSingleUnitTest("2.6.33.4","2.6.32.4", false, true);
        runSingleUnitTest("2.6.32-280.4","2.6.32-280.4", false, true);
        runSingleUnitTest("2.6.33-270.4","2.6.32-280.4", false, true);
        runSingleUnitTest("2.6.33-280.4","2.6.32-280.4", false, true);
        runSingleUnitTest("2.6.32-280.4-5","2.6.32-280.4-5", false, true);
        runSingleUnitTest("2.6.33-280.4-5","2.6.32-280.4-5", false, true);
        runSingleUnitTest("2.6.32-281.4-5","2.6.32-280.4-5", false, true);
        runSingleUnitTest("2.6.32-280.4-default","2.6.32-280.4-default", false, true);
        runSingleUnitTest("2.6.33.4-5","2.6.32.4-5", false, true);
        runSingleUnitTest("2.6.33.4-default","2.6.32.4-default", false, true);

        // 3rd version section fails requirement
        System.out.println("Third section fails requirement");
        runSingleUnitTest("2.6.31.4","2.6.32.4", false, false);
        runSingleUnitTest("2.6.31-280.4","2.6.32-280.4", false, false);
        runSingleUnitTest("2.6.32-270.4","2.6.32-280.4", false, false);
        runSingleUnitTest("2.6.31-280.4-default","2.6.32-280.4-default", false, false);
        runSingleUnitTest("2.6.31.4-5","2.6.32.4-5", false, false);
        runSingleUnitTest("2.6.31.4-default","2.6.32.4-default", false, false);
    }

    /**
     * Runs one comparison and prints PASS when the outcome matches: a thrown RuntimeException
     * counts as a pass only if expectExceptionToBeThrown is set, and otherwise the returned value
     * must equal expectedTestResult.
     */
    private static void runSingleUnitTest(String actualVer, String requiredVer, boolean expectExceptionToBeThrown, boolean expectedTestResult)
    {
        boolean threwException = false;
        boolean testResult = false;
        try {
            testResult = meetsKernelVersionRequirement(actualVer, requiredVer);
        }
        catch(RuntimeException ex)
        {
            threwException = true;
        }

        if (threwException)
        {
            if (expectExceptionToBeThrown)
            {
                System.out.printf("PASS: meetsKernelVersionRequirement(%s, %s) \tUnable to compare versions\n", actualVer, requiredVer );
            }
            else
            {
                System.out.printf("==>FAIL: meetsKernelVersionRequirement(%s, %s) \tUnable to compare versions\n", actualVer, requiredVer );
            }
        }
        else
        {
            if (expectExceptionToBeThrown)
            {
                System.out.printf("==>FAIL: meetsKernelVersionRequirement(%s, %s) \treturned %b, Unable to compare versions was expected\n", actualVer, requiredVer, testResult );
            }
            else
            {
                if (testResult == expectedTestResult) {
                    System.out.printf("PASS: meetsKernelVersionRequirement(%s, %s) \treturned %b\n", actualVer, requiredVer, testResult );
                }
                else {
                    System.out.printf("==>FAIL: meetsKernelVersionRequirement(%s, %s) \treturned %b, expected %b\n", actualVer, requiredVer, testResult, expectedTestResult );
                }
            }
        }

    }



}//end public final class PCBEConfig
