package eu.dnetlib.validator2.validation.guideline;

import java.util.List;

/**
 * Stand-in for a guidelines profile of the OpenAIRE guidelines validator engine
 * (eu.dnetlib:uoa-validator-engine2), which no registry reachable here serves. It holds the FAIR
 * data guidelines, each checking a DataCite XML record.
 */
public class FairDataProfile {

    private final List<Guideline> guidelines = List.of(
            new Guideline("F1", "Persistent identifier",
                    "(Meta)data are assigned a globally unique and persistent identifier.",
                    "Findable", "identifier"),
            new Guideline("F2", "Rich metadata",
                    "Data are described with rich metadata: title, creator, subject and description.",
                    "Findable", "title", "creator", "subject", "description"),
            new Guideline("R1.1", "Data usage license",
                    "(Meta)data are released with a clear and accessible data usage license.",
                    "Reusable", "rights"),
            new Guideline("R1.2", "Detailed provenance",
                    "(Meta)data are associated with detailed provenance: publisher and publication year.",
                    "Reusable", "publisher", "publicationYear"));

    public String getId() {
        return "fair-data";
    }

    public String getName() {
        return "FAIR data guidelines";
    }

    public String getDescription() {
        return "Checks a DataCite metadata record against the FAIR principles F1, F2, R1.1 and R1.2.";
    }

    public List<Guideline> getGuidelines() {
        return guidelines;
    }

    /**
     * The guideline with this FAIR rule id, or null when the profile has none.
     */
    public Guideline getGuideline(String fairRuleId) {
        return guidelines.stream().filter(g -> g.getFairRuleId().equals(fairRuleId)).findFirst().orElse(null);
    }
}
