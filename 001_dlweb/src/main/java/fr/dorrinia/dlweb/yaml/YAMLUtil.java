/*
 * Turns YAML scalar text into raw bytes and writes a flat string map as YAML without going through
 * the library. yamlStringToBytes undoes a small set of backslash escapes in a double-quoted
 * scalar, and fastMapDump writes one "key: value" line per entry, refusing text that would break
 * that one-line form. main feeds sample quoted strings through yamlStringToBytes and a
 * NaiveCharsetDecoder, prints each result and reports the elapsed time.
 */
package fr.dorrinia.dlweb.yaml;

import fr.dorrinia.dlweb.utils.NaiveCharsetDecoder;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class YAMLUtil {


    /**
     * Thrown when a key or value cannot be written as a plain one-line entry.
     */
    public static class FastDumpException extends Exception {
        public FastDumpException(String msg) {
            super(msg);
        }
    }

    public static byte[] yamlStringToBytes(String yamlStr) {
        if(yamlStr.startsWith("\"") && yamlStr.endsWith("\"")) {
            char[] rawValue = yamlStr.substring(1, yamlStr.length()-1).toCharArray();
            int len = rawValue.length;
            byte[] finalValue = new byte[len];
            int i = 0;
            int j = 0;
            while(i < len) {
                char c = rawValue[i++];
                if(c == '\\') {
                    c = rawValue[i++];
                    switch(c) {
                        case 'n':
                            finalValue[j++] = '\n';
                            break;
                        case 't':
                            finalValue[j++] = '\t';
                            break;
                        case 'x':
                            finalValue[j++] = (byte)Integer.parseInt(
                                            rawValue[i++]+""+rawValue[i++],
                                            16);
                            break;
                        case 'u':
                            finalValue[j++] = (byte)Integer.parseInt(
                                             rawValue[i++]+""+rawValue[i++],
                                             16);
                            finalValue[j++] = (byte)Integer.parseInt(
                                             rawValue[i++]+""+rawValue[i++],
                                             16);
                            break;
                        default:
                            finalValue[j++] = '\\';
                            finalValue[j++] = (byte)c;
                            break;
                    }
                } else {
                    finalValue[j++] = (byte)c;
                }
            }
            // Trims the buffer to the j bytes actually written.
            byte[] fixedValue = new byte[j];
            System.arraycopy(finalValue, 0, fixedValue, 0, j);
            return fixedValue;
        } else {
            try {
                return yamlStr.getBytes("ASCII");
            } catch (Exception ex) {
                // cannot happen
            }
            return null;
        }
    }

    /**
     * Lines follow the map's iteration order after a "---" header, so an empty map gives just
     * "---\n". Values are written unquoted, so a newline or double quote in any key or value
     * throws FastDumpException rather than producing a broken line.
     */
    public static String fastMapDump(Map<String,String> map) throws FastDumpException {
        String yaml = "---\n";
        for(Map.Entry<String,String> customEntry : map.entrySet()) {
            String key = customEntry.getKey();
            String value = customEntry.getValue();
            if(key.contains("\n") || key.contains("\"")) {
                throw new FastDumpException("Encounter an illegal key in " + map.toString());
            }
            if(value.contains("\n") || value.contains("\"")) {
                throw new FastDumpException("Encounter an illegal value in " + map.toString());
            }
            yaml += key + ": " + value + "\n";
        }
        return yaml;
    }

    public static void main (String[] args) throws Exception {
        String[] decoderPriority = new String[]{ "UTF-8", "ISO-8859-15", "ISO-8859-1", "Windows-1252", "Windows-1250", "IBM-850", "MacRoman", "ASCII" };
        NaiveCharsetDecoder naiveCharsetDecoder =  new NaiveCharsetDecoder(Arrays.asList(decoderPriority), "UTF-8");
        String test = "\"http://blog-one.example/index.php?category/En-th\\xC3\\xA9orie\"";
        String test2 = "\"http://site-two.example/?002/Actualit\\xE9s\"";
        String test3 = "\"http://www.mcm.net/telechargement/titre/Comment%20%E7a? (int\\xE9gralit\\xE9)/\"";
        String[] tests = new String[]{ test, test2, test3};
        // Wall-clock milliseconds; nbDecode counts passes over all three strings, so with nbDecode
        // 1 the op/s figure is one pass divided by the elapsed seconds.
        double timing = System.currentTimeMillis();
        double nbDecode = 1;
        for(int i = 0 ; i < nbDecode;i++) {
            for(String text : tests) {
                byte[] bytes = yamlStringToBytes(text);
                String decoded = naiveCharsetDecoder.decode(ByteBuffer.wrap(bytes)).toString();
                System.out.println(decoded);
            }
        }
        timing = System.currentTimeMillis() - timing;
        System.out.println("Done " + nbDecode + " in " + timing + " ms" + " => " + (nbDecode/(timing/1000)) + " op/s");
    }

}
