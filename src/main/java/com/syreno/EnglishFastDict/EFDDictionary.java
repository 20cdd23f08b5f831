/*
 * Reads a binary word database, which is copied from the app's assets into internal storage, and
 * turns its records into word lists, index lookups, pronunciations, category lists and plain-text
 * or HTML meaning pages. The constructor copies the file, opens it and loads the header. Every
 * index-based query then seeks through the offset table to a word record and parses it field by
 * field, using readString for null-terminated text and readEncryptedString with decryptAES256 for
 * AES-encrypted fields. Text lookups go through getIndexForWord and the recursive binary search,
 * and the index they return feeds the other readers. All readers share the one file pointer of
 * dbFile, so each query starts with a seek; getIPAOfWords instead saves and restores the pointer
 * because it runs in the middle of another method's record parse.
 */
package com.syreno.EnglishFastDict;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The database layout parsed here is as follows. Offset 0 holds a 4-byte little-endian word count
 * N. N 4-byte little-endian record offsets follow from offset 4, and the binary search relies on
 * them being in word order. Next comes one byte giving the category count, then that many 20-byte
 * UTF-8 names, then the word records. A record holds a null-terminated headword, encrypted UK and
 * US IPA fields, and meaning entries up to the next record's offset. Each entry holds encrypted
 * content, a category byte, a flag byte, a null-terminated sync string, a sample-count byte and
 * that many encrypted samples.
 */
public class EFDDictionary
{
    public static final String DB_NAME_UK = "princeton03.bin";

    public final static String DEBUG_TAG = "EFD";
    public final static String DEBUG_TAG_ADS = "EFDADS";

    /**
     * Opened read-only in the constructor. It is null when opening failed or after close(), and
     * the query methods test for that before reading.
     */
    private RandomAccessFile dbFile = null;
    /**
     * Word count N from the header, so valid indexes are 0..N-1. The offset-table entry for index
     * i sits at byte 4 + 4*i. It stays 0 if loading failed before the header was read.
     */
    private int totalWordInDictionary = 0;

    /**
     * Category names, looked up by the category byte of each meaning entry and trimmed of their
     * 20-byte padding. The list stays null if loading failed before the category table was
     * reached.
     */
    private ArrayList<String> categoryList = null;

    /**
     * Set when the asset copy or the file open and header read failed, so callers can test it
     * after construction instead of catching an exception.
     */
    public boolean isErrorLoading = false;

    private Set<String> offlineHistoryList = new HashSet<String>();
    private static final String DEFAULTS_OFFLINE_HISTORY_LIST = "OFFLINE_HISTORY_LIST";
    private static final String DEFAULTS_CURRENT_OFFLINE_COMPLIMENTARY = "CURRENT_OFFLINE_COMPLIMENTARY";
    private static final String DEFAULTS_CURRENT_OFFLINE_DATE = "CURRENT_OFFLINE_DATE";

    private Context context;

    /**
     * Name of the database that loaded, or null when construction failed. It is assigned only
     * after the whole category table has been read.
     */
    String loadedDBName;

    /**
     * Copies inDBName from the assets if needed, opens it and reads the word count and the
     * category table. Failures are logged and reported through isErrorLoading and a null
     * loadedDBName rather than thrown.
     */
    public EFDDictionary(Context inContext, String inDBName)
    {
        context = inContext;
        isErrorLoading = false;
        loadedDBName = null;

        Log.d(DEBUG_TAG, "Openning dictionary database...");

        // A failed copy marks the error, but the open below is still attempted. Because the failed
        // copy deletes its partial file, that open then normally ends in the FileNotFoundException
        // handler.
        if(copyFileToInternalStorage(context, inDBName) == false) {
            isErrorLoading = true;               // copy file to internal stroage first file or file not found
        }

        try {
            // RandomAccessFile needs a file on the filesystem, while assets can only be read as
            // streams, which is why the database is copied first.
            File internalFile = new File(context.getFilesDir(), inDBName);
            Log.d(DEBUG_TAG, internalFile.toString());
            dbFile = new RandomAccessFile(internalFile, "r");

            dbFile.seek(0);
            // The count is stored least-significant byte first, but readInt reads most-significant
            // first, so the bytes are swapped. Example: the bytes 0x10 0x00 0x00 0x00 give readInt
            // 0x10000000, which becomes a count of 16.
            totalWordInDictionary = convertToLittleEndian(dbFile.readInt());
            Log.d(DEBUG_TAG, "Total word in dictionary is " + totalWordInDictionary);

            // read category list
            int basePos = 4 + (4 * totalWordInDictionary);
            // The category table follows the 4-byte count and the N 4-byte offsets. With N = 16 it
            // starts at 4 + 64 = 68.
            dbFile.seek(basePos);
            // Masking with 0xFF turns the signed byte into 0..255, so the table can name at most
            // 255 categories.
            int listCount = dbFile.readByte() & 0xFF;
            categoryList = new ArrayList<String>(listCount);

            for(int i = 0; i < listCount; i++) {
                // Each name takes exactly 20 bytes. Shorter names are padded, and trim() below
                // strips padding characters at or below a space, zero bytes included.
                byte [] catData = new byte[20];
                dbFile.read(catData, 0, 20);

                String cat = new String(catData, "UTF-8");
                Log.d(DEBUG_TAG, "Category: " + cat);
                categoryList.add(cat.trim());
            }
            loadedDBName = inDBName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isErrorLoading = true;

            loadedDBName = null;
        } catch (IOException e) {
            e.printStackTrace();
            isErrorLoading = true;

            loadedDBName = null;
        }
    }

    /**
     * Releases the file and clears dbFile. Afterwards readWords, readWord, getWordCategories,
     * getIndexForWord, getIPAOfWord and both meaning builders return their empty fallbacks. If
     * close throws, dbFile keeps its reference.
     */
    public void close() {
        if(dbFile != null) {
            try {
                dbFile.close();
                dbFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes sure inDBName exists in the app's files directory, and first deletes the other .bin
     * files found there. It returns false only when the asset copy throws.
     */
    private boolean copyFileToInternalStorage(Context inContext, final String inDBName)
    {
        Log.d(DEBUG_TAG, "Checking " + inDBName + " in internal storage");
        File file = new File(inContext.getFilesDir(), inDBName );

        File otherBinDir = new File(inContext.getFilesDir(), "");
        // The filter keeps names ending in .bin except the requested one. Switching to a different
        // database name therefore removes the previous file and leaves the current one in place.
        String [] otherBinList = otherBinDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".bin") && (name.equals(inDBName) == false);
            }
        });

        for(String otherBinName : otherBinList) {
            Log.d(DEBUG_TAG, "Try to delete: " + otherBinName);
            File otherFile = new File( inContext.getFilesDir(), otherBinName );
            // A failed delete is ignored; only successful deletes are logged.
            if( otherFile.delete()  == true)
                Log.d(DEBUG_TAG, "other bin deleted: " + otherBinName);
        }

        // An existing file is reused as it is, so each asset name is copied at most once unless
        // its file is removed.
        if(file.exists() == false) {
            Log.d(DEBUG_TAG, "Copying " + inDBName + " from assets to " + file.toString());

            // Try-with-resources closes both streams whether the copy finishes or throws. The
            // asset is read through the AssetManager held in MainActivity.assetManager.
            try (
                InputStream inputStream = MainActivity.assetManager.open(inDBName);
                FileOutputStream os = inContext.openFileOutput(inDBName, Context.MODE_PRIVATE)) {

                byte [] buffer = new byte[1024];
                int read = 0;

                // read returns -1 at the end of the stream, which ends the loop. Each write copies
                // only the byte count actually read, so the last, shorter chunk is written
                // correctly.
                while((read = inputStream.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                }

                Log.d(DEBUG_TAG, "Copy successed");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(DEBUG_TAG, "Error " + e.getMessage() );
                // A partial copy would pass the exists() check at every later start.
                file.delete();
                return false;
            }
        }
        else {
            Log.d(DEBUG_TAG, inDBName + " already in " + file.toString());
        }

        return true;
    }

    /**
     * Returns the words at indexes startIndex..endIndex inclusive, after clamping both ends into
     * 0..N-1. Example: with N = 100, readWords(-5, 120) reads indexes 0..99 and returns 100
     * strings. When no file is open it returns a one-element array holding an empty string.
     */
    String[] readWords(int startIndex, int endIndex)
    {
        if(dbFile == null) {
            return new String[] { "" };
        }

        if(startIndex < 0)
            startIndex = 0;

        if(startIndex >= totalWordInDictionary)
            startIndex = totalWordInDictionary - 1;

        if(endIndex >= totalWordInDictionary)
            endIndex = totalWordInDictionary - 1;

        // Both ends are inclusive, so the array size is the clamped span plus one. For example,
        // indexes 10..12 give 3 slots.
        String [] result = new String[ (endIndex - startIndex) + 1 ];

        int resultIndex = 0;
        for(int i = startIndex; i <= endIndex; i++)
        {
            try {
                // Entry i of the offset table lies past the 4-byte count, so index 3 reads bytes
                // 16..19 to find where the record of word 3 starts.
                dbFile.seek((4 * i) + 4);
                int wordPos = convertToLittleEndian( dbFile.readInt() );
                dbFile.seek(wordPos);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The headword is the first field of each record, so reading one string at the record
            // offset yields the word.
            result[resultIndex++] = readString( dbFile );
        }

        return result;
    }

    /**
     * Reads one null-terminated UTF-8 string from the current position and leaves the pointer just
     * past the terminator, so callers can read the next record field straight away.
     */
    String readString(RandomAccessFile f)
    {
        String s;
        // Bytes are gathered in a fixed 1024-byte buffer, and the zero terminator is stored along
        // with them.
        byte [] bs = new byte[1024];
        byte b = 0;
        int count = -1;

        do {
            ++count;

            try {
                b = f.readByte();
            } catch (IOException e) {
                e.printStackTrace();
                // A read error or the end of the file ends the string.
                b = 0;
            }

            // The byte is stored before the loop test, so the terminating zero also lands in the
            // buffer.
            bs[count] = b;
        } while(b != 0);

        try {
            // The whole buffer is decoded, so its unused zero bytes become U+0000 characters.
            // trim() removes these along with any surrounding spaces, because it strips every
            // character up to U+0020.
            s = new String( bs, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * Decrypts one field with AES in CBC mode. It uses the static MainActivity.premiumContentKey
     * and the 16-byte IV stored beside the ciphertext, and doFinal removes the ISO 10126 padding.
     */
    private static String decryptAES256(byte [] encryptedData, byte [] iv)
    {
        try {
            SecretKeySpec key = new SecretKeySpec(MainActivity.premiumContentKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
            SecretKeySpec keySpec = new SecretKeySpec(
                    MainActivity.premiumContentKey, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(encryptedData);
            // The plaintext is decoded with the platform default charset, which is UTF-8 on
            // Android.
            return new String(decrypted);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(EFDDictionary.DEBUG_TAG, e.toString());
            // On any failure, such as a missing key or bad padding, the raw ciphertext bytes are
            // returned as text instead of an exception, so callers always receive a string.
            return new String(encryptedData);
        }
    }

    /**
     * Reads one encrypted field: a 2-byte little-endian length, that many ciphertext bytes, then a
     * 16-byte IV. Example: the bytes 0x20 0x00 give a length of 32, so 32 + 16 bytes follow and
     * the field spans 50 bytes in all.
     */
    private String readEncryptedString(RandomAccessFile f)
    {
        try {
            int len = convertToLittleEndianShort(f.readUnsignedShort());
            // A zero length marks an empty field with no ciphertext or IV after it. Only the 2
            // length bytes are consumed, which keeps the parser aligned with the next field.
            if(len > 0) {
                Log.d(DEBUG_TAG, "readEncryptedString len = " + len);
                byte [] bb = new byte[len];
                byte [] iiv = new byte[16];

                f.read(bb, 0, len);
                // The IV follows the ciphertext in the file, so these two reads must stay in this
                // order.
                f.read(iiv, 0, 16);
                return decryptAES256(bb, iiv);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This line is reached for a zero-length field or after an I/O error.
        return "";
    }


    /**
     * Returns the headword at index by seeking to its offset-table entry and then to the record,
     * whose first field is the word. It returns an empty string when no file is open or when index
     * is at least N.
     */
    String readWord(int index)
    {
        if(dbFile == null) {
            return "";
        }

        // Indexes at or past N never touch the file and fall through to the empty result.
        if(index < totalWordInDictionary)
       {
            long filePos = (4 * index) + 4;
            try {
                dbFile.seek(filePos);
                int data = convertToLittleEndian( dbFile.readInt() );
                dbFile.seek(data);
            } catch (IOException e)
            {
                e.printStackTrace();
            }

           return readString( dbFile );
        }


        return "";
    }

    /**
     * Collects the distinct lower-cased category names of a word's meaning entries, in the order
     * they first appear. An entry whose category byte points past the table adds an empty string.
     */
    String [] getWordCategories(int index)
    {
        if (dbFile == null)
		{
			return new String [] { "" };
		}

        ArrayList <String> categories = new ArrayList<String>();

        try {
            long filePos = (4 * index) + 4;
            dbFile.seek(filePos);
            // Entry index+1 is read straight after entry index. It gives the start of the next
            // record, which is where this record ends.
            long wordDataPos = convertToLittleEndian( dbFile.readInt() );
            long wordDataEndPos = convertToLittleEndian( dbFile.readInt() );

			// Indexes at or past N return a single empty string.
			if(index >= totalWordInDictionary) {
				return new String [] { "" };
			}
			// check if word is last word in dictionary select dic file size
			if(index == (totalWordInDictionary - 1)) {
				// The last word has no following record, so its end is taken from the file size.
				// The value read from entry N, which lies in the category table, is discarded.
				wordDataEndPos = dbFile.length() - 1;
			}

            dbFile.seek(wordDataPos);
            // The headword and both pronunciations are read only to move the pointer to the first
            // meaning entry. Records have variable length, so every field must be consumed to
            // reach the next one.
            readString(dbFile);                           // word
            readEncryptedString(dbFile);                  // ipa UK
            readEncryptedString(dbFile);                  // ipa US

            while (true) {
                // Stops once fewer than two bytes remain before the end. For example, with an end
                // of 500 the loop exits when the pointer reaches 499.
                if ((dbFile.getFilePointer() + 1) >= wordDataEndPos)
					break;

                // Content, sync and samples are parsed and then dropped here because the next
                // entry starts only after them.
                String content = readEncryptedString(dbFile);

                // Two single bytes follow the content: the index into categoryList, then a flag
                // byte that this method does not use.
                int catType = dbFile.readUnsignedByte();
                int flagType = dbFile.readUnsignedByte();

                String category;

                if(catType < categoryList.size())
                    category = categoryList.get(catType).toLowerCase();
                else
                    category = "";

                String sync = readString(dbFile);

                // read sample count
                int sampleCount = (short) dbFile.readUnsignedByte();
                ArrayList<String> samples = new ArrayList<String>();
                // The sample count is one unsigned byte, 0..255, and each sample is a separate
                // encrypted field that must be read to stay aligned.
                for(int j = 0; j < sampleCount; j++) {
                    String sample = readEncryptedString(dbFile).trim();

                    // Blank samples are dropped. Other samples get their first character
                    // upper-cased, so "the dog ran" becomes "The dog ran", and a one-character
                    // sample is kept as it is.
                    if(sample.length() > 0) {
                        if(sample.length() > 1)
                            samples.add( sample.substring(0,1).toUpperCase() + sample.substring(1) );
                        else
                            samples.add(sample);
                    }
                }

                // A list checked with contains() keeps first-seen order while dropping duplicates.
                // For example, entries n, v, n yield [n, v].
                if(categories.contains(category) == false)
                    categories.add(category);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // After an I/O error the categories gathered so far are returned. A record with no meaning
        // entries yields an empty array.
        return categories.toArray( new String [categories.size()] );
    }

    /**
     * Normalises the query the same way the search normalises stored words, lower-casing with the
     * English locale and removing apostrophes, then binary-searches the whole index range. A miss
     * still returns a nearby index, so a caller must confirm an exact hit by comparing readWord,
     * as getIPAOfWords does.
     */
    int getIndexForWord(String word)
    {
        if(dbFile == null) {
            return 0;
        }

        // A null or blank query searches for "a" instead, so the method returns an index in every
        // case where a file is open.
        if(word == null || word.trim().length() == 0) {
            word = "a";
        }
        word = word.toLowerCase(Locale.ENGLISH).replace("'","").trim();
        // The search bounds are inclusive, so max is N - 1.
        return searchForWordIndex(dbFile, word, 0, totalWordInDictionary - 1);
    }

    /**
     * Returns the pronunciation of the word at wordIndex. It picks the UK field when
     * MainActivity.langMode is uk and the US field for any other mode. The result is empty when
     * the index is at least N, the field is empty or a read fails.
     */
    String getIPAOfWord(int wordIndex)
    {
        if(dbFile == null) {
            return "";
        }

        long filePos = (4 * wordIndex) + 4;

        try {
            dbFile.seek(filePos);
            long offset = convertToLittleEndian( dbFile.readInt() );

            if(wordIndex >= totalWordInDictionary) {
                return "";
            }

            dbFile.seek(offset);

            // The headword is read only to reach the two IPA fields, which are stored UK first,
            // then US.
            String readWord = readString(dbFile);  // word string

            String ipaUK = readEncryptedString(dbFile);
            String ipaUS = readEncryptedString(dbFile);

            if(MainActivity.langMode != MainActivity.LanguageMode.uk)
                return ipaUS;
            else
                return ipaUK;
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds a pronunciation for a multi-word headword by looking up each whitespace-separated
     * word and joining their IPA with single spaces. For example, "ice cream" yields the IPA of
     * "ice", a space, then the IPA of "cream". The result is empty for a single word, or when any
     * word lacks an exact entry or stored IPA.
     */
    private String getIPAOfWords(String sentance)
    {
        String ret = "";
        String [] words = sentance.split("\\s");

        try {
            // A single word has nothing to combine, so the result stays empty.
            if(words.length > 1) {
                // The caller is in the middle of parsing a record, and these lookups seek
                // elsewhere. The pointer is saved here and restored below; otherwise the caller's
                // next field read would start at the wrong place.
                long backpos = dbFile.getFilePointer();

                boolean isOk = true;
                ret = "";
                for(int i = 0; i < words.length; i++) {
                    int index = getIndexForWord(words[i]);
                    // getIndexForWord returns a nearby index when the word is absent, so the
                    // stored word is compared case-insensitively to confirm an exact match.
                    if(readWord(index).toLowerCase().equals(words[i].toLowerCase())) {
                        String ipa = getIPAOfWord(index);
                        if(ipa.length() != 0) {
                            ret += ipa;

                            // The separator goes only between words, so no space trails the last
                            // IPA.
                            if(i < words.length - 1) {
                                ret += " ";
                            }
                        }
                        else {
                            isOk = false;
                            break;
                        }
                    }
                    else {
                        isOk = false;
                        break;
                    }
                }

                // Any miss discards the partial result, so an incomplete pronunciation is never
                // returned.
                if(isOk == true) {
                    ret = ret.trim();
                }
                else
                    ret = "";

                dbFile.seek(backpos);
            }
        }
        catch (IOException e) {
            ret = "";
        }
        return ret;
    }

    /**
     * Formats a word's record as CRLF-separated plain text. The first meaning entry is preceded by
     * the headword, its IPA between slashes if there is any, and a blank line. Each entry then
     * gives "[category] content", an optional Sync line, and one Sample line per sample. Example:
     * "run /x/\r\n\r\n[v] Move fast\r\nSample: He runs\r\n[n] A jog\r\n".
     */
    String getPainTextMeaningOfWord(int index)
    {
        if (dbFile == null)
        {
            return "";
        }

        try {
            long filePos = (4 * index) + 4;
            dbFile.seek(filePos);
            long wordDataPos = convertToLittleEndian( dbFile.readInt() );
            long wordDataEndPos = convertToLittleEndian( dbFile.readInt() );

            // Indexes at or past N return a fixed message instead of text.
            if(index >= totalWordInDictionary) {
                return "Data not found!";
            }
            // check if word is last word in dictionary select dic file size
            if(index == (totalWordInDictionary - 1)) {
                // As in getWordCategories, the last word's end comes from the file size because no
                // record follows it.
                wordDataEndPos = dbFile.length() - 1;
            }

            dbFile.seek(wordDataPos);

            /////////////////////////////////////////////////////////
            // read word
            String textResult = null;

            ArrayList <String> samples = new ArrayList<String>();
            String readWord = readString(dbFile);  // word string

            String ipaUK = readEncryptedString(dbFile);
            String ipaUS = readEncryptedString(dbFile);

            // Any language mode other than uk selects the US field.
            String ipa = (MainActivity.langMode != MainActivity.LanguageMode.uk) ? ipaUS : ipaUK;
            String dic2ReadWord = readWord;

            // When the chosen field is empty, an IPA is assembled from the individual words.
            // getIPAOfWords restores the pointer, so the loop below still starts at the first
            // meaning entry.
            if(ipa.length() == 0) {
                ipa = getIPAOfWords(dic2ReadWord);
            }

            while (true) {
                if ((dbFile.getFilePointer() + 1) >= wordDataEndPos)
                    break;

                String content = readEncryptedString(dbFile);

                // Content longer than one character gets its first letter upper-cased, so "move
                // fast" becomes "Move fast".
                if(content.length() > 1)
                    content = content.substring(0,1).toUpperCase() + content.substring(1);

                int catType = dbFile.readUnsignedByte();

                // The flag byte is read only to keep alignment with the sync field that follows
                // it.
                int flagType = dbFile.readUnsignedByte();

                String category;

                if(catType < categoryList.size())
                    category = categoryList.get(catType).toLowerCase();
                else
                    category = "";

                String sync = readString(dbFile);

                // read sample count
                int sampleCount = (short) dbFile.readUnsignedByte();
                // The sample list is reused for every entry, so it is cleared before each entry's
                // samples are read.
                samples.clear();
                for(int j = 0; j < sampleCount; j++) {
                    String sample = readEncryptedString(dbFile).trim();

                    if(sample.length() > 0) {
                        if(sample.length() > 1)
                            samples.add( sample.substring(0,1).toUpperCase() + sample.substring(1) );
                        else
                            samples.add(sample);
                    }
                }

                // textResult stays null until the first entry, which is how the header is written
                // only once. If the record has no meaning entries, the method returns null.
                if(textResult == null) {
                    textResult = dic2ReadWord
                            + ( (ipa.length() > 0)        ? (" /" + ipa + "/") : "" )// ipa
                            + "\r\n\r\n[" + category + "] " + content + "\r\n";

                    // ignore flags

                    if(sync.length() > 0)
                        textResult += "Sync: " + sync + "\r\n";

                    for(int i = 0; i < samples.size(); i++)
                        textResult += "Sample: " + samples.get(i) + "\r\n";
                }
                else {
                    // Entries after the first carry only their category line, without repeating
                    // the headword and IPA.
                    textResult += "[" + category + "] " + content + "\r\n";

                    // ignore flags

                    if(sync.length() > 0)
                        textResult += "Sync: " + sync + "\r\n";

                    for(int i = 0; i < samples.size(); i++)
                        textResult += "Sample: " + samples.get(i) + "\r\n";
                }
            }

            return textResult;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds a full HTML page for the word. It holds a fixed stylesheet, the headword, optional
     * IPA, meaning entries grouped under category headings in ascending name order, an
     * irregular-verb table for verbs found in irregularVerb, and a fixed set of empty divs at the
     * end.
     */
    String getHtmlTextMeaningOfWord(int index)
    {
        if (dbFile == null)
        {
            return "";
        }

        StringBuilder result = new StringBuilder();

        // The head and stylesheet are the same for every index, so they are written before the
        // index is checked.
        result.append("<!doctype html>\n");
        result.append("<html>\n");
        result.append("<head>\n");
        result.append("   <meta charset='UTF-8'>\n");
        result.append("   <meta name='viewport' content='width=device-width'/>\n");
        result.append("   <style type='text/css'>\n");
        result.append("       body {\n");
        result.append("           font-family:helvetica;\n");
        result.append("           margin: 0 auto;\n");
        result.append("\t\t\t  padding: 20px;\n");
        result.append("       }\n");
        result.append("       .irvtitle {\n");
        result.append("           color: #000060;\n");
        result.append("       }\n");
        result.append("       table.irvt {\n");
        result.append("           color:#000;\n");
        result.append("           border:1px solid #000060;\n");
        result.append("           border-collapse:collapse;\n");
        result.append("           width:100%;\n");
        result.append("       }\n");
        result.append("       td.irv {\n");
        result.append("           font-size:1.0em;\n");
        result.append("           border:1px solid #000060;\n");
        result.append("           color:#000060;\n");
        result.append("           vertical-align:top;\n");
        result.append("       }\n");
        result.append("       td.irvh {\n");
        result.append("           font-size:0.7em;\n");
        result.append("           background:#000060;\n");
        result.append("           color:#fff;\n");
        result.append("           width:33%;\n");
        result.append("       }\n");
        result.append("       h1 {\n");
        result.append("           color:#600000;\n");
        result.append("           padding:0px;\n");
        result.append("           margin:0px;\n");
        result.append("       }\n");
        result.append("       .cat {\n");
        result.append("           font-size:1.3em;\n");
        result.append("           color:#500000;\n");
        result.append("       }\n");
        result.append("       .content {\n");
        result.append("           font-size:1.3em;\n");
        result.append("           color:#000;\n");
        result.append("           padding-left:30px;\n");
        result.append("           padding-bottom:5px;\n");
        result.append("           padding-top:5px;\n");
        result.append("           margin-bottom:8px;\n");
        result.append("       }\n");
        result.append("       .sync {\n");
        result.append("           color:#777; line-height: normal; margin-top: 6px; font-size: 0.85em;\n");
        result.append("       }\n");
        result.append("       .sample {\n");
        result.append("           color:#777; line-height: normal; margin-top: 6px; font-size: 0.85em;\n");
        result.append("       }\n");
        result.append("       .wordt {\n");
        result.append("           width:100%;\n");
        result.append("           border:0px;\n");
        result.append("       }\n");
        result.append("       #nimage {\n");
        result.append("           text-align:center;\n");
        result.append("       }\n");
        result.append("       #onoffgimage {\n");
        result.append("           text-align:center;\n");
        result.append("           font-size:0.8em;\n");
        result.append("       }\n");
        result.append("       .ipa {\n");
        result.append("           color:grey;\n");
        result.append("           font-size:1.5em;\n");
        result.append("       }\n");
        result.append("   </style>\n");
        result.append("   <title>EFD</title>\n");
        result.append("</head>\n");
        result.append("<body>");

        // An index at or past N yields a page skeleton with an empty h1 whose id is wordtitle and
        // with all the trailing divs, instead of an error page.
        if(index >= totalWordInDictionary) {
            result.append("<table class='wordt'>\n")
                    .append("<tr>\n")
                    .append("<td><h1 id='wordtitle'></h1></td>\n")
                    .append("</tr>\n")
                    .append("</table>\n")
                    .append("<div id='extratop'></div>\n")
                    .append("<br>")
                    .append("<div id='content1'></div>\n")
                    .append("<br>")
                    .append("<div id='adMediumRect'></div>\n")
                    .append("<br>")
                    .append("<div id='content2'></div>\n")
                    .append("<div id='extrabottom'></div>\n")
                    .append("<br><br>")
                    .append("<div id='sponsors'></div>\n")
                    .append("<br><br>")
                    .append("<div id='nimage'></div>\n")            // image
                    .append("<a href='javascript:Android.toggleGoogleImage()'><div id='onoffgimage'></div></a>\n")   // WORD IMAGE BUTTON
                    .append("<br><br><br><br><br>")
                    .append("<br>\n")
                    .append("</body>\n")
                    .append("</html>\n")
            ;

            return result.toString();
        }

        try {
            long filePos = (4 * index) + 4;
            dbFile.seek(filePos);
            // As in the other readers, entry index+1 gives the end of this record.
            long wordDataPos = convertToLittleEndian( dbFile.readInt() );
            long wordDataEndPos = convertToLittleEndian( dbFile.readInt() );

            // check if word is last word in dictionary select dic file size
            if(index == (totalWordInDictionary - 1)) {
                // The last word has no following record, so its end is the file size.
                wordDataEndPos = dbFile.length() - 1;
            }

            dbFile.seek(wordDataPos);

            /////////////////////////////////////////////////////////
            // read word
            ArrayList <String> samples = new ArrayList<String>();

            String readWord = readString(dbFile);  // word string

            String ipaUK = readEncryptedString(dbFile);
            String ipaUS = readEncryptedString(dbFile);

            String ipa = (MainActivity.langMode != MainActivity.LanguageMode.uk) ? ipaUS : ipaUK;
            String dic2ReadWord = readWord;

            // A missing IPA falls back to the per-word IPA. Each separating space becomes two
            // non-breaking spaces, which widens the gap and stops the browser from wrapping
            // between words.
            if(ipa.length() == 0) {
                ipa = getIPAOfWords(dic2ReadWord);
                ipa = ipa.replaceAll("\\s", "&nbsp;&nbsp;");
            }

            String ipaExtra = "";

            // IPA is shown only when MainActivity.premiumContentEnabled is true and some IPA
            // exists; otherwise the extratop div stays empty.
            if(MainActivity.premiumContentEnabled == true && ipa.length() > 0)
            {
                ipaExtra = "<span class=\"ipa\">/" + ipa + "/</span>";
            }

            // Maps each lower-cased category to the concatenated HTML of its entries. Entries of
            // one category are grouped even when the record interleaves them, and they keep file
            // order within the category.
            HashMap<String,String> catList = new HashMap<String, String>();

            // {irv} is a marker that is replaced after the loop, once it is known whether the word
            // is an irregular verb. It sits between the IPA div and the meanings.
            result.append("<table class='wordt'>\n")
                    .append("<tr>\n")
                    .append("<td>")
                    .append("<h1>")
                    .append(readWord)
                    .append("</h1>")
                    .append("</td>\n")
                    .append("</tr>\n")
                    .append("</table>\n")
                    .append("<div id='extratop'>")
                    .append(ipaExtra)
                    .append("</div>\n")
                    .append("{irv}\n")
            ;

            // Set when any entry's category marks a verb; only then is irregularVerb searched.
            boolean hasAnyVerb = false;
            while (true) {
                if ((dbFile.getFilePointer() + 1) >= wordDataEndPos)
                    break;

                String content = readEncryptedString(dbFile);

                if(content.length() > 1)
                    content = content.substring(0,1).toUpperCase() + content.substring(1);

                int catType = dbFile.readUnsignedByte();
                Log.d(DEBUG_TAG, "catType = " + catType);

                int flagType = dbFile.readUnsignedByte();

                String category;

                if(catType < categoryList.size())
                    category = categoryList.get(catType).toLowerCase();
                else
                    category = "";

                String sync = readString(dbFile);

                // read sample count
				int sampleCount = (short) dbFile.readUnsignedByte();

				// The sample list is reused across entries, so it is cleared before each entry's
				// samples are read.
				samples.clear();
                for(int j = 0; j < sampleCount; j++) {
					String sample = readEncryptedString(dbFile).trim();

                    if(sample.length() > 0) {
                        if(sample.length() > 1)
                            samples.add( sample.substring(0,1).toUpperCase() + sample.substring(1) );
                        else
                            samples.add(sample);
                    }

                }

                // category is lower-cased above
                if(hasAnyVerb == false && (category.equals("v") || category.startsWith("vt") || category.startsWith("vi")))
                    hasAnyVerb = true;

                // Each entry becomes one content div holding the text, an optional sync span and
                // one span per sample.
                String catText = "<div class='content'>\n"
                        + content + "\n"
                        ;

                if(sync.length() > 0)
                    catText += "<br><span class='sync'><strong>Sync:</strong> " + sync + "</span>\n";

                for(int i = 0; i < samples.size(); i++) {
                    catText += "<br><span class='sample'><strong>Sample:</strong> " + samples.get(i) + "</span>\n";
                }

                catText += "</div>\n";

				// Creating an empty slot first lets the next line append without a null check.
				if(catList.containsKey(category) == false) {
					catList.put(category, "");
				}
				catList.put(category, catList.get(category) + catText);
            }

            Set<String> keys = catList.keySet();
            // The key set is copied into a list so it can be sorted.
            List<String> keyList = new ArrayList<String>(keys);

            // The keys are sorted in descending order, then read from the end below, so headings
            // come out ascending. For example, keys v, n, adj sort to [v, n, adj] and print as
            // adj, n, v. An empty category key prints first.
            Collections.sort(keyList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return rhs.compareTo(lhs);
                }
            });

            for(int i = keyList.size() - 1; i >= 0; i--) {
                String key = keyList.get(i);
                // Each group gets a category heading span followed by the divs of its entries.
                result.append("<br>");
                result.append("<span class='cat'>");
                result.append(key);
                result.append("</span>");

                result.append(catList.get(key));
            }

            // add irregular verb table
            String ier = null, ier1 = null, ier2 = null;
            String irvHTML = null;
            boolean hasIrv = false;
            if(hasAnyVerb) {
                // Scans all five columns of every row, so a past form also matches, and stops at
                // the first hit. For example, "hung" first appears in the first hang row, which
                // gives V2 and V3 "hung". The comparison is exact and case-sensitive against the
                // stored headword.
                for(int i = 0; i < irregularVerb.length; i++) {
                    if(irregularVerb[i] != null && irregularVerb[i].equals(readWord)) {
                        // Integer division finds the start of the row. A hit at i = 37 is in row
                        // 7, whose infinitive is at index 35.
                        int baseIndex = (i / 5) * 5;

                        if( irregularVerb[baseIndex] != null) {
                            ier = irregularVerb[baseIndex];
                        }
                        // Columns 1 and 2 are the simple past and its variant, joined as "a / b"
                        // when the variant is non-null. Columns 3 and 4 are handled the same way
                        // for the past participle.
                        if( irregularVerb[baseIndex + 1] != null) {
                            ier1 = irregularVerb[baseIndex + 1];
                            if( irregularVerb[baseIndex + 2] != null)
                                ier1 += " / " + irregularVerb[baseIndex + 2];
                        }
                        if( irregularVerb[baseIndex + 3] != null) {
                            ier2 = irregularVerb[baseIndex + 3];
                            if( irregularVerb[baseIndex + 4] != null)
                                ier2 += " / " + irregularVerb[baseIndex + 4];
                        }
                        break;
                    }
                }

                // The table is built only when the infinitive, past and participle columns are all
                // non-null.
                if(ier != null && ier1 != null && ier2 != null) {
                    // The table has three header cells and three value cells for V1, V2 and V3.
                    irvHTML = "<br><strong class='irvtitle'>Irregular Verb</strong>\n"
                            + "<table class='irvt'>\n"
                            + "     <tr>\n"
                            + "         <td class='irvh'>Infinitive(V1)</td>\n"
                            + "         <td class='irvh'>Simple Past(V2)</td>\n"
                            + "         <td class='irvh'>Past Participle(V3)</td>\n"
                            + "</tr>\n"
                            + "     <tr>\n"
                            + "         <td class='irv'>" + ier + "</td>\n"     // infinitive
                            + "         <td class='irv'>" + ier1 + "</td>\n"     // simple past
                            + "         <td class='irv'>" + ier2 + "</td>\n"     // past participle
                            + "     </tr>\n"
                            + "</table>\n"
                    ;

                    hasIrv = true;
                }
            }

            StringBuilder finalResult;

            // When no table was built the marker is replaced with an empty string, so it never
            // appears in the page.
            if(hasIrv == true)
                finalResult = new StringBuilder(result.toString().replace("{irv}", irvHTML));
            else
                finalResult = new StringBuilder(result.toString().replace("{irv}", ""));

            // The tail repeats the skeleton's divs from content1 onward, so the found and
            // not-found pages share the same trailing ids. The final link runs a method on the
            // page's Android JavaScript object.
            finalResult
                    .append("<br>")
                    .append("<div id='content1'></div>\n")
                    .append("<br>")
                    .append("<div id='adMediumRect'></div>\n")
                    .append("<br>")
                    .append("<div id='content2'></div>\n")
                    .append("<div id='extrabottom'></div>\n")
                    .append("<br><br>")
                    .append("<div id='sponsors'></div>\n")
                    .append("<br><br>")
                    .append("<div id='nimage'></div>\n")            // image
                    .append("<a href='javascript:Android.toggleGoogleImage()'><div id='onoffgimage'></div></a>\n")   // WORD IMAGE BUTTON
                    .append("<br><br><br><br><br>")
                    .append("<br>\n")
                    .append("</body>\n")
                    .append("</html>\n")
            ;

            return finalResult.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This line is reached only after an I/O error, and the partly built page is dropped.
        return "";
    }

    /**
     * Returns N from the header, or 0 if loading failed before the count was read.
     */
    public int getTotalWordInDictionary() {
        return totalWordInDictionary;
    }

    /**
     * Recursive binary search over the inclusive range min..max. It compares stored words,
     * lower-cased and with apostrophes removed, against the already normalised inWord. An exact
     * hit returns its index; a miss returns the insertion position, clamped to the range. Example
     * with apple, bat, cat, dog, egg and "cow": (0,4) mid 2 gives cat < cow, (2,4) mid 3 gives dog
     * > cow, (2,3) mid 2 gives cat < cow with max - min = 1, so 3 is returned.
     */
    private int searchForWordIndex(RandomAccessFile f, String inWord, int min, int max)
    {
        if(dbFile == null) {
            return 0;
        }

        // Shifting right by one halves the sum, which for non-negative bounds equals integer
        // division by two. For example, (2,3) gives 2.
        int mid = ( (max + min) >> 1 );

        // A one-element range ends the search without reading the file.
        if(mid == min && mid == max)
            return mid;

        long filePos = (4 * mid) + 4;
        try {
            f.seek(filePos);

            long locationOnFile = convertToLittleEndian(f.readInt());
            f.seek(locationOnFile);
            String wordOnFile = readString(dbFile).replace("'","");

            int compareResult = wordOnFile.toLowerCase(Locale.ENGLISH).compareTo(inWord);

            Log.d("dict", "compare " + wordOnFile + " with " + inWord + " result is " + compareResult);
            if(compareResult < 0) {
                // With two elements left, mid equals min, so recursing on (mid, max) would repeat
                // the same range forever; returning max ends the search.
                if( (max - min) == 1)
                    return max;
                return searchForWordIndex(dbFile, inWord, mid, max);
            }
            else if(compareResult > 0) {
                // mid stays inside the new range because it may still be the insertion point. For
                // example, (0,1) with apple > aardvark recurses to (0,0) and returns 0.
                return searchForWordIndex(dbFile, inWord, min, mid);
            }

            return mid;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // This line is reached after an I/O error.
        return 0;
    }

    /**
     * Reverses the four bytes of value, turning a big-endian readInt result into the little-endian
     * value stored in the file. For example, 0x78563412 becomes 0x12345678.
     */
    private int convertToLittleEndian(int value)
    {
        // 0xFF000000 is a negative int, so the >> 24 in the last term sign-extends; the final &
        // 0xFF keeps just the original top byte.
        return ((0xFF & value) << 24)
                | ((0xFF00 & value) << 8)
                | ((0xFF0000 & value) >> 8)
                | (((0xFF000000 & value) >> 24) & 0xFF);
    }

    /**
     * Swaps the two bytes of a readUnsignedShort result in 0..65535, so 0x2000 becomes 0x0020,
     * which is 32. The input has no bits above 16, so no masking is needed.
     */
    private int convertToLittleEndianShort(int value)
    {
        return ((0xFF & value) << 8)
                | ((0xFF00 & value) >> 8);
    }

    /**
     * Irregular verbs, five entries per row: infinitive, simple past, a variant simple past or
     * null, past participle, and a variant participle or null. Some verbs fill several rows.
     * Because lookup takes the first match in any column, "lay" resolves to the lay row rather
     * than to lie's past tense.
     */
    private String [] irregularVerb = {
            "abide",       "abided",                       "abode",                    "abided",                   null,
            "alight",      "alighted",                     "alit",                     "alighted",                 "alit",
            "arise",       "arose",                        null,                       "arisen",                   null,
            "awake",       "awakened",                     "awoke",                    "awakened",                 "awoken",
            "backbite",    "backbit",                      null,                       "backbitten",               null,
            "backslide",   "backslid",                     null,                       "backslidden",              "backslid",
            "be",          "was",                          "were",                     "been",                     null,
            "bear",        "bore",                         null,                       "born",                     "borne",
            "beat",        "beat",                         null,                       "beaten",                   "beat",
            "become",      "became",                       null,                       "become",                   null,
            "befall",      "befell",                       null,                       "befallen",                 null,
            "beget",       "begat",                        "begot",                    "begotten",                 null,
            "begin",       "began",                        null,                       "begun",                    null,
            "behold",      "beheld",                       null,                       "beheld",                   null,
            "bend",        "bent",                         null,                       "bent",                     null,
            "bereave",     "bereaved",                     "bereft",                   "bereaved ",                "bereft",
            "beseech",     "besought",                     "beseeched",                "besought",                 "beseeched",
            "bet",         "bet",                          "betted",                   "bet",                      "betted",
            "bid",         "bid",                          "bade",                     "bidden",                   null,
            "bid",         "bid",                          null,                       "bid",                      null,
            "bind",        "bound",                        null,                       "bound",                    null,
            "bite",        "bit",                          null,                       "bitten",                   null,
            "bleed",       "bled",                         null,                       "bled",                     null,
            "blow",        "blew",                         null,                       "blown",                    null,
            "break",       "broke",                        null,                       "broken",                   null,
            "breed",       "bred",                         null,                       "bred",                     null,
            "bring",       "brought",                      null,                       "brought",                  null,
            "broadcast",   "broadcast",                    "broadcasted",              "broadcast",                "broadcasted",
            "browbeat",    "browbeat",                     null,                       "browbeaten",               "browbeat",
            "build",       "built",                        null,                       "built",                    null,
            "burn",        "burned",                       "burnt",                    "burned",                   "burnt",
            "burst",       "burst",                        null,                       "burst",                    null,
            "bust",        "busted",                       "bust",                     "busted",                   "bust",
            "buy",         "bought",                       null,                       "bought",                   null,
            "cast",        "cast",                         null,                       "cast",                     null,
            "catch",       "caught",                       null,                       "caught",                   null,
            "chide",       "chided",                       "chid",                     "chided",                   "chidden",
            "choose",      "chose",                        null,                       "chosen",                   null,
            "clap",        "clapped",                      "clapt",                    "clapped",                  "clapt",
            "cling",       "clung",                        null,                       "clung",                    null,
            "clothe",      "clothed",                      "clad",                     "clothed",                  "clad",
            "come",        "came",                         null,                       "come",                     null,
            "cost",        "cost",                         null,                       "cost",                     null,
            "creep",       "crept",                        null,                       "crept",                    null,
            "crossbreed",  "crossbred",                    null,                       "crossbred",                null,
            "cut",         "cut",                          null,                       "cut",                      null,
            "dare",        "dared",                        "durst",                    "dared",                    "durst",
            "daydream",    "daydreamed",                   "daydreamt",                "daydreamed",               "daydreamt",
            "deal",        "dealt",                        null,                       "dealt",                    null,
            "dig",         "dug",                          null,                       "dug",                      null,
            "disprove",    "disproved",                    null,                       "disproved",                "disproven",
            "dive",        "dove",                         "dived",                    "dived",                    null,
            "dive",        "dived",                        "dove",                     "dived",                    null,
            "do",          "did",                          null,                       "done",                     null,
            "draw",        "drew",                         null,                       "drawn",                    null,
            "dream",       "dreamed",                      "dreamt",                   "dreamed",                  "dreamt",
            "drink",       "drank",                        null,                       "drunk",                    null,
            "drive",       "drove",                        null,                       "driven",                   null,
            "dwell",       "dwelt",                        "dwelled",                  "dwelt",                    "dwelled",
            "eat",         "ate",                          null,                       "eaten",                    null,
            "fall",        "fell",                         null,                       "fallen",                   null,
            "feed",        "fed",                          null,                       "fed",                      null,
            "feel",        "felt",                         null,                       "felt",                     null,
            "fight",       "fought",                       null,                       "fought",                   null,
            "find",        "found",                        null,                       "found",                    null,
            "fit",         "fitted",                       "fit",                      "fitted",                   "fit",
            "fit",         "fit",                          "itted",                    "fit",                      "fitted",
            "flee",        "fled",                         null,                       "fled",                     null,
            "fling",       "flung",                        null,                       "flung",                    null,
            "fly",         "flew",                         null,                       "flown",                    null,
            "forbear",     "forbore",                      null,                       "forborne",                 null,
            "forbid",      "forbade",                      null,                       "forbidden",                null,
            "forecast",    "forecast",                     null,                       "forecast",                 null,
            "forego",      "forewent",                     null,                       "foregone",                 null,
            "foreknow",    "foreknew",                     null,                       "foreknown",                null,
            "foresee",     "foresaw",                      null,                       "foreseen",                 null,
            "foreshow",    "foreshowed",                   null,                       "foreshown",                "foreshowed",
            "foretell",    "foretold",                     null,                       "foretold",                 null,
            "forget",      "forgot",                       null,                       "forgotten",                "forgot",
            "forgive",     "forgave",                      null,                       "forgiven",                 null,
            "forsake",     "forsook",                      null,                       "forsaken",                 null,
            "forswear",    "forswore",                     null,                       "forsworn",                 null,
            "fraught",     "fraught",                      null,                       "fraught",                  null,
            "freeze",      "froze",                        null,                       "frozen",                   null,
            "frostbite",   "frostbit",                     null,                       "frostbitten",             null,
            "gainsay",     "gainsaid",                     null,                       "gainsaid",                 null,
            "get",         "got",                          null,                       "gotten",                   "got",
            "gild",        "gilded",                       "gilt",                     "gilded",                   "gilt",
            "give",        "gave",                         null,                       "given",                    null,
            "go",          "went",                         null,                       "gone",                     null,
            "grind",       "ground",                       null,                       "ground",                   null,
            "grow",        "grew",                         null,                       "grown",                    null,
            "hamstring",   "hamstrung",                    null,                       "hamstrung",                null,
            "handwrite",   "handwrote",                    null,                       "handwritten",              null,
            "hang",        "hung",                         null,                       "hung",                     null,
            "hang",        "hanged",                       "hung",                     "hanged",                   "hung",
            "have",        "had",                          null,                       "had",                      null,
            "hear",        "heard",                        null,                       "heard",                    null,
            "heave",       "heaved",                       "hove",                     "heaved",                   "hove",
            "hew",         "hewed",                        null,                       "hewn",                     "hewed",
            "hide",        "hid",                          null,                       "hidden",                   null,
            "hit",         "hit",                          null,                       "hit",                      null,
            "hold",        "held",                         null,                       "held",                     null,
            "hurt",        "hurt",                         null,                       "hurt",                     null,
            "inlay",       "inlaid",                       null,                       "inlaid",                   null,
            "input",       "input",                        "inputted",                 "input",                    "inputted",
            "inset",       "inset",                        null,                       "inset",                    null,
            "interbreed",  "interbred",                    null,                       "interbred",                null,
            "interlay",    "interlaid",                    null,                       "interlaid",                null,
            "interweave",  "interwove",                    "interweaved",              "interwoven",               "interweaved",
            "keep",        "kept",                         null,                       "kept",                     null,
            "kneel",       "knelt",                        "kneeled",                  "knelt",                    "kneeled",
            "knit",        "knitted ",                     "knit",                     "knitted ",                 "knit",
            "know",        "knew",                         null,                       "known",                    null,
            "lade",        "laded",                        null,                       "laden ",                   "laded",
            "landslide",   "landslid",                     null,                       "landslid",                 null,
            "lay",         "laid",                         null,                       "laid",                     null,
            "lead",        "led",                          null,                       "led",                      null,
            "lean",        "leaned",                       "leant",                    "leaned",                   "leant",
            "leap",        "leaped",                       "leapt",                    "leaped",                   "leapt",
            "learn",       "learned",                      "learnt",                   "learned",                  "learnt",
            "leave",       "left",                         null,                       "left",                     null,
            "lend",        "lent",                         null,                       "lent",                     null,
            "let",         "let",                          null,                       "let",                      null,
            "lie",         "lay",                          null,                       "lain",                     null,
            "lie",         "lied",                         null,                       "lied",                     null,
            "light",       "lit",                          "lighted",                  "lit",                      "lighted",
            "lose",        "lost",                         null,                       "lost",                     null,
            "make",        "made",                         null,                       "made",                     null,
            "mean",        "meant",                        null,                       "meant",                    null,
            "meet",        "met",                          null,                       "met",                      null,
            "misbecome",   "misbecame",                    null,                       "misbecome",                null,
            "miscast",     "miscast",                      null,                       "miscast",                  null,
            "misdeal",     "misdealt",                     null,                       "misdealt",                 null,
            "misdo",       "misdid",                       null,                       "misdone",                  null,
            "mishear",     "misheard",                     null,                       "misheard",                 null,
            "mishit",      "mishit",                       null,                       "mishit",                   null,
            "mislay",      "mislaid",                      null,                       "mislaid",                  null,
            "mislead",     "misled",                       null,                       "misled",                   null,
            "misread",     "misread",                      null,                       "misread",                  null,
            "misspeak",    "misspoke",                     null,                       "misspoken",                null,
            "misspell",    "misspelled",                   "misspelt",                 "misspelled",               "misspelt",
            "misspend",    "misspent",                     null,                       "misspent",                 null,
            "mistake",     "mistook",                      null,                       "mistaken",                 null,
            "misunderstand","misunderstood",               null,                       "misunderstood",            null,
            "mow",         "mowed",                        null,                       "mowed",                    "mown",
            "offset",      "offset",                       null,                       "offset",                   null,
            "outbid",      "outbid",                       null,                       "outbid",                   null,
            "outdo",       "outdid",                       null,                       "outdone",                  null,
            "outgrow",     "outgrew",                      null,                       "outgrown",                 null,
            "outlay",      "outlaid",                      null,                       "outlaid",                  null,
            "output",      "output",                       "outputted",                "output",                   "outputted",
            "outride",     "outrode",                      null,                       "outridden",                null,
            "outrun",      "outran",                       null,                       "outrun",                   null,
            "outsell",     "outsold",                      null,                       "outsold",                  null,
            "outshine",    "outshined",                    "outshone",                 "outshined",                "outshone",
            "outshoot",    "outshot",                      null,                       "outshot",                  null,
            "outwear",     "outwore",                      null,                       "outworn",                  null,
            "overbear",    "overbore",                     null,                       "overborne",                "overborn",
            "overbuild",   "overbuilt",                    null,                       "overbuilt",                null,
            "overcast",    "overcast",                     null,                       "overcast",                 null,
            "overcome",    "overcame",                     null,                       "overcome",                 null,
            "overdo",      "overdid",                      null,                       "overdone",                 null,
            "overdraw",    "overdrew",                     null,                       "overdrawn",                null,
            "overeat",     "overate",                      null,                       "overeaten",                null,
            "overfeed",    "overfed",                      null,                       "overfed",                  null,
            "overhang",    "overhung",                     null,                       "overhung",                 null,
            "overhear",    "overheard",                    null,                       "overheard",                null,
            "overlay",     "overlaid",                     null,                       "overlaid",                 null,
            "overleap",    "overleaped",                   "overleapt",                "overleaped",               "overleapt",
            "overlie",     "overlay",                      null,                       "overlain",                 null,
            "overpay",     "overpaid",                     null,                       "overpaid",                 null,
            "override",    "overrode",                     null,                       "overridden",               null,
            "overrun",     "overran",                      null,                       "overrun",                  null,
            "oversee",     "oversaw",                      null,                       "overseen",                 null,
            "oversell",    "oversold",                     null,                       "oversold",                 null,
            "overset",     "overset",                      null,                       "overset",                  null,
            "overshoot",   "overshot",                     null,                       "overshot",                 null,
            "oversleep",   "overslept",                    null,                       "overslept",                null,
            "overspend",   "overspent",                    null,                       "overspent",                null,
            "overspill",   "overspilled",                  "overspilt",                "overspilled",              "overspilt",
            "overspread",  "overspread",                   null,                       "overspread",               null,
            "overtake",    "overtook",                     null,                       "overtaken",                null,
            "overthrow",   "overthrew",                    null,                       "overthrown",               null,
            "overwind",    "overwound",                    null,                       "overwound",                null,
            "overwrite",   "overwrote",                    null,                       "overwritten",              null,
            "partake",     "partook",                      null,                       "partaken",                 null,
            "pay",         "paid",                         null,                       "paid",                     null,
            "plead",       "pleaded",                      "pled",                     "pleaded",                  "pled",
            "prepay",      "prepaid",                      null,                       "prepaid",                  null,
            "presell",     "presold",                      null,                       "presold",                  null,
            "preset",      "preset",                       null,                       "preset",                   null,
            "proofread",   "proofread",                    null,                       "proofread",                null,
            "prove",       "proved",                       null,                       "proven",                   "proved",
            "put",         "put",                          null,                       "put",                      null,
            "quick-freeze","quick-froze",                  null,                       "quick-frozen",             null,
            "quit",        "quit",                         "quitted",                  "quit",                     "quitted",
            "read",        "read",                         null,                       "read",                     null,
            "reawake",     "reawoke",                      null,                       "reawaken",                 null,
            "rebuild",     "rebuilt",                      null,                       "rebuilt",                  null,
            "recast",      "recast",                       null,                       "recast",                   null,
            "redo",        "redid",                        null,                       "redone",                   null,
            "redraw",      "redrew",                        null,                       "redrawn",                 null,
            "reeve",       "reeved",                       "rove",                     "reeved",                   "rove",
            "refit",       "refit",                        "refitted",                 "refit",                    "refitted",
            "refit",       "refitted",                     "refit",                    "refitted",                 "refit",
            "rehear",      "reheard",                      null,                       "reheard",                  null,
            "relay",       "relaid",                       null,                       "relaid",                   null,
            "relay",       "relayed",                      null,                       "relayed",                  null,
            "remake",      "remade",                       null,                       "remade",                   null,
            "rend",        "rent",                         "rended",                   "rent",                     "rended",
            "repay",       "repaid",                       null,                       "repaid",                   null,
            "rerun",       "reran",                        null,                       "rerun",                    null,
            "resell",      "resold",                       null,                       "resold",                   null,
            "resend",      "resent",                       null,                       "resent",                   null,
            "reset",       "reset",                        null,                       "reset",                    null,
            "retake",      "retook",                       null,                       "retaken",                  null,
            "retell",      "retold",                       null,                       "retold",                   null,
            "rethink",     "rethought",                    null,                       "rethought",                null,
            "retread",     "retread",                      null,                       "retread",                  null,
            "rewind",      "rewound",                      null,                       "rewound",                  null,
            "rewrite",     "rewrote",                      null,                       "rewritten",                null,
            "rid",         "rid",                           null,                       "rid",                     null,
            "ride",        "rode",                         null,                       "ridden",                   null,
            "ring",        "rang",                         null,                       "rung",                     null,
            "rise",        "rose",                         null,                       "risen",                    null,
            "rive",        "rived",                        null,                       "riven",                    "rived",
            "roughcast",   "roughcast",                    null,                       "roughcast",                null,
            "run",         "ran",                          null,                       "run",                      null,
            "saw",         "sawed",                        null,                       "sawed",                    "sawn",
            "say",         "said",                         null,                       "said",                     null,
            "see",         "saw",                          null,                       "seen",                     null,
            "seek",        "sought",                       null,                       "sought",                   null,
            "sell",        "sold",                         null,                       "sold",                     null,
            "send",        "sent",                         null,                       "sent",                     null,
            "set",         "set",                          null,                       "set",                      null,
            "sew",         "sewed",                        null,                       "sewn",                     "sewed",
            "shake",       "shook",                        null,                       "shaken",                   null,
            "shave",       "shaved",                       null,                       "shaved",                   "shaven",
            "shear",       "sheared",                      null,                       "sheared",                  "shorn",
            "shed",        "shed",                          null,                       "shed",                    null,
            "shine",       "shined",                       "shone",                    "shined",                   "shone",
            "shit",         "shit",                         "shitted",                  "shit",                    "shitted",
            "shoe",         "shoed ",                       "shod",                     "shoed",                   "shod",
            "shoot",       "shot",                         null,                       "shot",                     null,
            "show",        "showed",                       null,                       "shown",                    "showed",
            "shrink",      "shrank",                       "shrunk",                   "shrunk",                   null,
            "shut",        "shut",                         null,                       "shut",                     null,
            "sing",        "sang",                         null,                       "sung",                     null,
            "sink",        "sank",                         "sunk",                     "sunk",                      null,
            "sit",          "sat",                          null,                       "sat",                      null,
            "slay",         "slew",                         "slayed",                   "slain",                    "slayed",
            "slay",         "slayed",                       null,                       "slayed",                   null,
            "sleep",       "slept",                        null,                       "slept",                    null,
            "slide",       "slid",                         null,                       "slid",                     null,
            "sling",       "slung",                        null,                       "slung",                    null,
            "slink",       "slinked",                      "slunk",                    "slinked",                  "slunk",
            "slit",         "slit",                          null,                       "slit",                    null,
            "smell",       "smelled",                      "smelt",                    "smelled",                  "smelt",
            "smite",       "smote",                        null,                       "smitten",                  "smote",
            "sneak",       "sneaked",                      "snuck",                    "sneaked",                  "snuck",
            "sow",         "sowed",                        null,                       "sown",                     "sowed",
            "speak",       "spoke",                        null,                       "spoken",                   null,
            "speed",       "sped",                         "speeded",                  "sped",                     "speeded",
            "spell",       "spelled",                      "spelt",                    "spelled",                  "spelt",
            "spend",       "spent",                        null,                       "spent",                    null,
            "spill",       "spilled",                      "spilt",                    "spilled",                  "spilt",
            "spin",        "spun",                         null,                       "spun",                     null,
            "spit",        "spit",                         "spat",                     "spit",                     "spat",
            "split",       "split",                        null,                       "split",                    null,
            "spoil",       "spoiled",                      "spoilt",                   "spoiled",                  "spoilt",
            "spoon-feed",  "spoon-fed",                    null,                       "spoon-fed",                null,
            "spread",      "spread",                       null,                       "spread",                   null,
            "spring",      "sprang",                       "sprung",                   "sprung",                   null,
            "stand",       "stood",                        null,                       "stood",                    null,
            "stave",       "staved",                       "stove",                    "staved",                   "stove",
            "steal",       "stole",                        null,                       "stolen",                   null,
            "stick",       "stuck",                        null,                       "stuck",                    null,
            "sting",       "stung",                        null,                       "stung",                    null,
            "stink",       "stunk",                        "stank",                    "stunk",                    null,
            "strew",       "strewed",                      null,                       "strewn",                   "strewed",
            "stride",      "strode",                       null,                       "stridden",                 null,
            "strike",      "struck",                       null,                       "stricken",                 null,
            "strike",      "struck",                       null,                       "struck",                   "stricken",
            "string",      "strung",                       null,                       "strung",                   null,
            "strip",       "stripped",                     "stript",                   "stripped",                 "stript",
            "strive",      "strove",                       "strived",                  "striven",                  "strived",
            "sublet",      "sublet",                       null,                       "sublet",                   null,
            "sunburn",     "sunburned",                    "sunburnt",                 "sunburned",                "sunburnt",
            "swear",       "swore",                        null,                       "sworn",                    null,
            "sweat",       "sweat",                        "sweated",                  "sweat",                    "sweated",
            "sweep",       "swept",                        null,                       "swept",                    null,
            "swell",       "swelled",                      null,                       "swollen",                  "swelled",
            "swim",        "swam",                         null,                       "swum",                     null,
            "swing",       "swung",                        null,                       "swung",                    null,
            "take",        "took",                         null,                       "taken",                    null,
            "teach",       "taught",                       null,                       "taught",                   null,
            "tear",        "tore",                         null,                       "torn",                     null,
            "telecast",    "telecast",                     null,                       "telecast",                 null,
            "tell",        "told",                         null,                       "told",                     null,
            "think",       "thought",                      null,                       "thought",                  null,
            "thrive",      "thrived",                      "throve",                   "thrived",                  "thriven",
            "throw",       "threw",                        null,                       "thrown",                   null,
            "thrust",      "thrust",                       null,                       "thrust",                   null,
            "tread",       "trod",                         null,                       "trodden",                  "trod",
            "typeset",     "typeset",                      null,                       "typeset",                  null,
            "typewrite",   "typewrote",                    null,                       "typewritten",              null,
            "unbend",      "unbent",                       null,                       "unbent",                   null,
            "unbind",      "unbound",                      null,                       "unbound",                  null,
            "unbuild",     "unbuilt",                      null,                       "unbuilt",                  null,
            "unclothe",    "unclothed",                    "unclad",                   "unclothed",                "unclad",
            "underbid",    "underbid",                     null,                       "underbid",                 null,
            "underbuy",    "underbought",                  null,                       "underbought",              null,
            "undercut",    "undercut",                     null,                       "undercut",                 null,
            "underfeed",   "underfed",                     null,                       "underfed",                 null,
            "undergo",     "underwent",                    null,                       "undergone",                null,
            "underlay",    "underlaid",                    null,                       "underlaid",                null,
            "underlet",    "underlet",                     null,                       "underlet",                 null,
            "underlie",    "underlay",                     null,                       "underlain",                null,
            "underrun",    "underran",                     null,                       "underrun",                 null,
            "undersell",   "undersold",                    null,                       "undersold",                null,
            "undershoot",  "undershot",                    null,                       "undershot",                null,
            "understand",  "understood",                   null,                       "understood",               null,
            "undertake",   "undertook",                    null,                       "undertaken",               null,
            "underwrite",  "underwrote",                   null,                       "underwritten",             null,
            "undo",        "undid",                        null,                       "undone",                   null,
            "undraw",      "undrew",                       null,                       "undrawn",                  null,
            "unlade",      "unladed",                      null,                       "unladen",                  "unladed",
            "unlay",       "unlaid",                       null,                       "unlaid",                   null,
            "unlearn",     "unlearned",                    "unlearnt",                 "unlearned",                "unlearnt",
            "unmake",      "unmade",                       null,                       "unmade",                   null,
            "unreeve",     "unreeved",                     "unrove",                   "unreeved",                 "unrove",
            "unsay",       "unsaid",                       null,                       "unsaid",                   null,
            "unwind",      "unwound",                      null,                       "unwound",                  null,
            "uphold",      "upheld",                       null,                       "upheld",                   null,
            "upset",       "upset",                        null,                       "upset",                    null,
            "vex",         "vexed",                        "vext",                     "vexed",                    "vext",
            "wake",        "woke",                         "waked",                    "woken",                    "waked",
            "waylay",      "waylaid",                      null,                       "waylaid",                  null,
            "wear",        "wore",                         null,                       "worn",                     null,
            "weave",       "wove",                         "weaved",                   "woven",                    "weaved",
            "wed",         "wed",                          "wedded",                   "wed",                      "wedded",
            "weep",        "wept",                         null,                       "wept",                     null,
            "wet",         "wet",                          "wetted",                   "wet",                      "wetted",
            "whet",                    "whetted",          null,                       "whetted",     null,
            "win",         "won",                          null,                       "won",                      null,
            "wind",        "wound",                        null,                       "wound",                    null,
            "withdraw",    "withdrew",                     null,                       "withdrawn",                null,
            "withhold",    "withheld",                     null,                       "withheld",                 null,
            "withstand",   "withstood",                    null,                       "withstood",                null,
            "wring",       "wrung",                        null,                       "wrung",                    null,
            "write",       "wrote",                        null,                       "written",                  null,
    };
}
