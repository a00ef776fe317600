package eu.zenlabex.zenlabex_ostrails_api.dto;

/**
 * The kind of guidance behind an advice. RDFMapper writes the constant's name into the IRI
 * guidance:NAME.
 */
public enum GuidanceType {
    Guideline
}
