package zalrofen.b12.zalrofen.main.utils;

/**
 * Splits a text into SMS parts the way a phone does: GSM 7-bit text holds 160 characters in one
 * part and 153 per part when split; any other character makes the whole text UCS-2, 70 in one
 * part and 67 per part. Characters of the GSM extension table take two places.
 */
public class SmsLengthCalculator {

    private static final String GSM_BASIC = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u001BÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
            + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
    private static final String GSM_EXTENSION = "\f^{}\\[~]|€";

    /**
     * Number of parts the text is sent in; 0 for an empty text.
     */
    public int getPartCount(String text) {
        int length = getEncodedLength(text);
        if (length == 0) return 0;
        boolean gsm = isGsm(text);
        int single = gsm ? 160 : 70;
        int multi = gsm ? 153 : 67;
        if (length <= single) return 1;
        return (length + multi - 1) / multi;
    }

    /**
     * Characters that still fit in the last part. Past maxParts it is how far the text is over
     * the limit, as a negative number.
     */
    public int getCharactersLeft(int maxParts, String text) {
        int length = getEncodedLength(text);
        boolean gsm = isGsm(text);
        int single = gsm ? 160 : 70;
        int multi = gsm ? 153 : 67;
        int parts = Math.min(Math.max(getPartCount(text), 1), maxParts);
        int capacity = parts == 1 ? single : parts * multi;
        return capacity - length;
    }

    private boolean isGsm(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (GSM_BASIC.indexOf(c) < 0 && GSM_EXTENSION.indexOf(c) < 0) return false;
        }
        return true;
    }

    /**
     * Length in septets for GSM text, in UTF-16 units for UCS-2 text.
     */
    private int getEncodedLength(String text) {
        if (!isGsm(text)) return text.length();
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += GSM_EXTENSION.indexOf(text.charAt(i)) >= 0 ? 2 : 1;
        }
        return length;
    }
}
