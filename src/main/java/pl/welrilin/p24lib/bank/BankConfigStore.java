/*
 * Process-wide singleton that manages a directory of downloaded bank configuration files under the
 * app's files directory. It downloads a zip package from a versioned URL, replaces the directory
 * with the package contents, and serves per-bank configs, the bank list, and JavaScript and CSS
 * snippets from it. setup(Context) must run before getInstance, and construction already loads the
 * SDK feature settings. Every file read goes through readFile, which turns any failure into an
 * empty string, so callers see a missing file as empty text rather than an exception. refreshBanks
 * runs the steps in order: download, wipe, unzip, reload settings and, when saving is off, purge
 * stored credentials.
 */
package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.welrilin.p24lib.config.ConfigParser;
import pl.welrilin.p24lib.config.DefaultConfigSource;
import pl.welrilin.p24lib.support.Logger;
import pl.welrilin.p24lib.settings.PaymentSettingsActivity;
import pl.welrilin.p24lib.settings.SdkSettings;
import pl.welrilin.p24lib.util.P24Keys;

public class BankConfigStore {

    private static final String bankDirName = P24Keys.P24_BANK_DIR.toString();
    private static final String banksFileName = P24Keys.BANKS_FILE_NAME.toString();
    private static BankConfigStore instance;
    private static final String logTag = "c";
    private Context context;
    /**
     * Absolute path ending in a slash. readFile and unzip append relative names directly to it.
     */
    private String baseDir;


    private BankConfigStore(Context c) {
        context = c;
        baseDir = context.getFilesDir() + "/" + bankDirName + "/";
        // Settings load at construction, so SdkSettings is populated as soon as setup returns.
        loadSettings();

    }

    /**
     * Throws instead of creating the store lazily, because building it needs a Context that only
     * setup receives.
     */
    public static BankConfigStore getInstance() {
        if (instance == null)
            throw new RuntimeException("należy wywołać metodę setup();");
        return instance;
    }

    /**
     * Należy wywołać na początku programu
     *
     * @param c kontekst do aktywności
     * @return instancja ConfigStore
     */
    public static BankConfigStore setup(Context c) {
        // Each call replaces the previous instance and re-reads settings with the new Context.
        instance = new BankConfigStore(c);
        return instance;
    }


    /**
     * Kasuje rekursywnie
     *
     * @param fileOrDirectory plik lub katalog/folder
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete cannot remove a non-empty directory.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * Odpakowuje archiwum .zip
     *
     * @param path        ścieżka archiwum .zip
     * @param destination gdzie zapisać odpakowane konfiguracje banków
     */
    private void unzip(String path, String destination) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(path))) {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Entry names are resolved to canonical paths. Any entry that would land outside
                // destination, such as one whose name starts with "../", is skipped and not
                // written.
                if (!isInsideDir(new File(destination + ze.getName()), new File(destination))) {
                    Logger.log(logTag, "Skipping entry: " + ze.getName());
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    ensureDir(destination + ze.getName());
                } else {
                    try (FileOutputStream fileOutput = new FileOutputStream(destination + ze.getName())) {
                        int nRead;
                        // Copies the current entry until read returns -1, which marks the end of
                        // this entry, not of the whole archive.
                        while ((nRead = zis.read()) != -1) {
                            fileOutput.write(nRead);
                        }
                    }
                    zis.closeEntry();
                }
            }
        } catch (Exception ex) {
            Logger.logError("Decompress", "unzip", ex);
        }
        Logger.log(logTag, "Decompress done");
    }

    private boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Comparing with a trailing separator stops a sibling such as /x/banks2 from matching the
        // directory /x/banks.
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    /**
     * buduje URL pakietu konfiguracji banków z zapisaną wersją
     *
     * @param configId identyfikator konfiguracji
     * @return URL do pobrania konfiguracji
     */
    private String readBanksVersionUrl(ConfigId configId) {
        // The version file sits in baseDir. If it is empty or missing, the request carries version
        // "0", as it does after a wipe.
        String ver = readFile(P24Keys.BANKS_FILE_VERSION.toString()).trim();
        return ConfigUrlBuilder.create(configId, (ver.equals("") ? "0" : ver)).toString();
    }

    private String stripQuotes(String t) {
        // Single quotes become double quotes and line breaks are dropped, so the text fits on one
        // line. For example, a='x' followed by a newline becomes a="x".
        return t != null ? t.replaceAll("'", "\"").replaceAll("\r", "").replaceAll("\n", "") : null;
    }


    private void loadSettings() {
        // The feature config comes from the downloaded file only when the host app declares
        // PaymentSettingsActivity. Otherwise the built-in defaults are used.
        SdkSettings.setConfig(hasSettingsActivity() ?
                ConfigParser.parse(readFile(P24Keys.FEATURE_CONFIG_FILE_NAME.toString()))
                :
                DefaultConfigSource.getDefault()
        );
    }


    /**
     * tworzy katalog, jeśli nie istnieje
     *
     * @param path ścieżka katalogu
     */
    private void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.isDirectory())
            dir.mkdirs();
    }

    private String readBankFile(String bankName){
        return readFile(P24Keys.BANK_DIR_NAME   + bankName);
    }

    private boolean hasSettingsActivity() {
        Intent intent = new Intent(context, PaymentSettingsActivity.class);
        // resolveActivityInfo returns null when no installed activity matches the explicit intent.
        return (intent.resolveActivityInfo(context.getPackageManager(), 0) != null);
    }

    /**
     * czyta plik tekstowy
     *
     * @param fileName nazwa względem katalogu konfiguracji banków
     * @return zawartość pliku lub pusty tekst przy błędzie
     */

    private String readFile(String fileName) {
        StringBuilder stringBuilder;
        File file;

        // fileName is relative to baseDir, for example "js/name.js".
        String path = baseDir + fileName;
        stringBuilder = new StringBuilder();


        FileInputStream fis = null;
        try {
            file = new File(path);
            fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with "\n". CRLF files lose their "\r", and every non-empty
                // result ends with a newline.
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            return stringBuilder.toString();
        } catch (OutOfMemoryError e) {
            return "";
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }




    private void updateIfNeeded() {
        // When saving is disabled, the credentials stored for every listed bank are removed.
        if (!SdkSettings.isCredentialsSavingEnabled()) {
            deleteSavedCredentials();
        }
    }

    private String downloadBanksZip(String sourceUrl) {
        try {
            URL url = new URL(sourceUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            // The content length must be known and positive. A response that reports -1, for
            // instance, counts as a failed download.
            int len = conn.getContentLength();
            if (len <= 0) return null;
            // A second stream is opened from the URL and read fully into a buffer of exactly the
            // reported length.
            DataInputStream stream = new DataInputStream(url.openStream());
            byte[] buffer = new byte[len];
            stream.readFully(buffer);
            stream.close();
            String zipPath = context.getFilesDir() + P24Keys.BANKS_FILE_ZIP.toString();
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(zipPath));
            fos.write(buffer);
            fos.flush();
            fos.close();
            return zipPath;
        } catch (Exception e) {
            // Any network or write failure returns null, which refreshBanks treats as a signal to
            // keep the current files.
            return null;
        }
    }

    private void deleteSavedCredentials() {
        for (String configName : listBankNames()) {
            // Calls the store of the same simple name in the webform package, not this class, once
            // per listed bank name.
            pl.welrilin.p24lib.webform.BankConfigStore.deleteBankConfig(configName, context);
        }
    }

    public BankConfig getBankConfig(String configName) {
        // A missing bank file gives empty text, not null. getAllConfigs then drops the resulting
        // config when its required params are absent.
        String contents = readBankFile(configName);
        if (contents != null) {
            // The parsed source is handed to loadParams, which reads it as a Map of keys to
            // values.
            DefaultConfigSource params = ConfigParser.parse(contents);
            BankConfig bankConfig = new BankConfig(configName);
            bankConfig.loadParams(params);
            return bankConfig;
        }
        return null;
    }



    public void refreshBanks(ConfigId configId) {
        String zipPath = downloadBanksZip(readBanksVersionUrl(configId));
        // If the download fails, the existing files stay and only the settings are reloaded.
        if (zipPath == null) {
            loadSettings();
        } else {
            // The whole directory is wiped before extraction, so bank files missing from the new
            // package do not linger.
            deleteRecursive(new File(baseDir));
            unzip(zipPath, baseDir);
            loadSettings();
            updateIfNeeded();
        }
    }


    /**
     * wyciąga javascripty
     *
     * @param jsShortName nazwa pliku bez dodawnia .js na koncu
     * @return string z jsem
     */
    public String getJsContent(String jsShortName) {
        // Reads js/<name>.js from baseDir. A missing file yields empty text after quote stripping.
        return stripQuotes(readFile("js/" + jsShortName + ".js"));
    }

    /**
     * zwraca nazwy konfiguracji banków z pliku listy
     *
     * @return tablica nazw, po jednej na linię pliku
     */

    public String[] listBankNames() {
        String items = readFile(banksFileName);
        if (items != null) {
            // "\r" is removed, then the text is split on newlines. String.split drops trailing
            // empty strings, so "a\nb\n" gives ["a","b"]. An empty file still gives one empty
            // name.
            return items.replaceAll("\r", "").split("\n");
        } else return null;
    }

    public String getMinChromeVersion() {
        // Parses the user-agent file into key/value pairs and looks up the MIN_CHROME_VERSION key.
        return ConfigParser.parse(readFile(P24Keys.USER_AGENT_FILE_NAME.toString())).get(P24Keys.MIN_CHROME_VERSION.toString());
    }

    public String getCssContent(String cssShortName) {
        return stripQuotes(readFile("css/" + cssShortName + ".css"));
    }

    public List<BankConfig> getAllConfigs() {
        List<BankConfig> bankConfigList = new ArrayList<>();
        for (String bank : listBankNames()) {
            BankConfig bankConfig = getInstance().getBankConfig(bank);
            // Keeps only configs that pass isIncomplete's checks, in the order of the list file.
            if (bankConfig != null && !bankConfig.isIncomplete())
                bankConfigList.add(bankConfig);
        }
        return bankConfigList;
    }
}
