/*
 * Maps short language codes to the supported languages, each holding a two-letter code and a
 * language_country code. A static table filled once at class load serves lookups by code, with a
 * few extra keys as aliases. An unknown or null code gives null, or English in the defaulting
 * lookup.
 */
package ch.std.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The encoding is based on the ISO-639
 */
public enum Language {

	DE("de", "de_DE"),
	
	FR("fr", "fr_FR"),
	
	EN("en", "en_GB"),
	
	ES("es", "es_ES"),
	
	IT("it", "it_IT"),
	
	TR("tr", "tr_TR"),
	
	RU("ru", "ru_RU"),
	
	HR("hr", "hr_HR"),
	
	PT("pt", "pt_PT"),
	
	NL("nl", "nl_NL"),
	
	EL("el", "el_EL"),
	
	SQ("sq", "sq_AL"), // Shqip Albanian
	
	HU("hu", "hu_HU"),
	
	RO("ro", "ro_RO"),
	
	SV("sv", "sv_SE"),
	
	PL("pl", "pl_PL");

	/**
	 * Keys are case-sensitive, so "de" finds DE but "DE" finds nothing; only the static block
	 * below writes to it.
	 */
	private static Map<String, Language> languageMap = new HashMap<String,Language>();

	static {
		{
			// Each constant needs its own put here, or lookups can never find it and
			// getLanguageFromStringOrDefault turns it into EN.
			languageMap.put(Language.DE.getIsoLanguageCode(), Language.DE);
	
			languageMap.put(Language.FR.getIsoLanguageCode(), Language.FR);
	
			languageMap.put(Language.EN.getIsoLanguageCode(), Language.EN);
			
			// An alias key besides the codes; in the same way "al" leads to SQ and "se" to SV
			// below.
			languageMap.put("BET", Language.EN);

			languageMap.put(Language.ES.getIsoLanguageCode(), Language.ES);
	
			languageMap.put(Language.IT.getIsoLanguageCode(), Language.IT);
	
			languageMap.put(Language.TR.getIsoLanguageCode(), Language.TR);
	
			languageMap.put(Language.RU.getIsoLanguageCode(), Language.RU);
	
			languageMap.put(Language.HR.getIsoLanguageCode(), Language.HR);
	
			languageMap.put(Language.PT.getIsoLanguageCode(), Language.PT);
			
			languageMap.put(Language.NL.getIsoLanguageCode(), Language.NL);
			
			languageMap.put(Language.EL.getIsoLanguageCode(), Language.EL);
			
			languageMap.put(Language.SQ.getIsoLanguageCode(), Language.SQ);
			
			languageMap.put("al", Language.SQ);
			
			languageMap.put(Language.HU.getIsoLanguageCode(), Language.HU);
			
			languageMap.put(Language.RO.getIsoLanguageCode(), Language.RO);
			
			languageMap.put(Language.SV.getIsoLanguageCode(), Language.SV);

			languageMap.put("se", Language.SV);
			
			languageMap.put(Language.PL.getIsoLanguageCode(), Language.PL);
		}
	}
	
	/**
	 * The isoCode based on the ISO-639.
	 */
    private String isoLanguageCode;
    
    /**
     * Language plus country in locale-name form, e.g. en_GB for EN.
     */
    private String isoLanguageCountryCode;

	Language(String code, String isoCountryCode) {
        this.isoLanguageCode = code;
        this.isoLanguageCountryCode = isoCountryCode;
    }

    public String getIsoLanguageCode() {
        return this.isoLanguageCode;
    }
    
    public String getIsoLanguageCountryCode() {
        return this.isoLanguageCountryCode;
    }

	public static Language getLanguageFromStringOrNull(final String language) {
		if (language == null) {
			return null;
		}
		// Null and unknown codes both end as null, e.g. "xx" or "En".
		return languageMap.get(language);
	}
	

	public static Language getLanguageFromStringOrDefault(final String language) {
		final Language result = getLanguageFromStringOrNull(language);
		// Anything the table lacks falls back to EN, so "xx" and null both give EN, and a caller
		// cannot tell a fallback from a real English match.
		if(result == null) {
			return Language.EN;
		}
		return result;
	}
}
