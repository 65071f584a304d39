/*
 * Offers one static entry point over a shared libphonenumber instance and keeps no state of its
 * own.
 */
package com.bralaren;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Drops the international or trunk prefix of a number, so that "+39 333 1234567" and
 * "333 1234567" give the same key.
 */
public class PhoneNormalizer {
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();
    
    /**
     * Parses with the default locale's country as region and returns the national significant
     * number; a number that cannot be parsed comes back unchanged.
     */
    public static String normalize(String number) {
        try {
            // The default locale's country decides how a number without a leading + is read, so
            // the same input can give different keys on devices set to different countries.
            return UTIL.getNationalSignificantNumber(UTIL.parse(number, Locale.getDefault().getCountry()));
        } catch (NumberParseException e) {
            return number;
        }
    }
}
