/*
 * Converts the FAIR testing DTOs (Test, Metric, Benchmark, TestResult, TestResultSet) into Apache
 * Jena RDF models and serializes them as Turtle or JSON-LD. Each public method builds a fresh
 * Model through the matching private toModel overload. That overload registers namespace prefixes,
 * creates the main resource from the DTO's identifier IRI and adds triples for the populated
 * fields. Test results also get a linked ftr:Test node, plus optional advice nodes from
 * createSuggestions whose IRIs hang off a base cut from the result identifier. The result-set
 * JSON-LD is framed with jsonld-java so its members nest under the set.
 */
package eu.zenlabex.zenlabex_ostrails_api.mapper;

import com.github.jsonldjava.core.JsonLdOptions;
import com.github.jsonldjava.core.JsonLdProcessor;
import com.github.jsonldjava.utils.JsonUtils;

import eu.zenlabex.zenlabex_ostrails_api.dto.Advice;
import eu.zenlabex.zenlabex_ostrails_api.dto.Benchmark;
import eu.zenlabex.zenlabex_ostrails_api.dto.GuidanceElement;
import eu.zenlabex.zenlabex_ostrails_api.dto.Metric;
import eu.zenlabex.zenlabex_ostrails_api.dto.Test;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResult;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResultSet;

import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

/**
 * Holds no instance state; every conversion starts from a new Model, so output from separate calls
 * never shares triples.
 */
public class RDFMapper {
    private static final String DCT = "http://purl.org/dc/terms/";
    private static final String DCAT = "http://www.w3.org/ns/dcat#";
    private static final String FTR = "https://w3id.org/ftr#";
    private static final String PROV = "http://www.w3.org/ns/prov#";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema#";
    private static final String DQV = "http://www.w3.org/ns/dqv#";
    private static final String SIO = "http://semanticscience.org/resource/";
    private static final String CMVO = "https://w3id.org/cmvo/";
    /**
     * Base for guidance-type classes; createSuggestions appends the GuidanceElement type's enum
     * constant name to it.
     */
    private static final String GUIDANCE_NS = "https://example.org/guidance/type/";

    /**
     * Prefixes only shorten names in the serialized output (Turtle prefix lines, JSON-LD context
     * keys); they add no triples to the model.
     */
    private static void addTestRDFPrefixes(Model model) {
        model.setNsPrefix("dcterms", DCT);
        model.setNsPrefix("dcat", DCAT);
        model.setNsPrefix("ftr", FTR);
        model.setNsPrefix("prov", PROV);
        model.setNsPrefix("xsd", XSD);
        model.setNsPrefix("dqr", DQV);
    }

    /**
     * Registers the same six prefixes as addTestRDFPrefixes.
     */
    private static void addMetricRDFPrefixes(Model model) {
        model.setNsPrefix("dcterms", DCT);
        model.setNsPrefix("dcat", DCAT);
        model.setNsPrefix("ftr", FTR);
        model.setNsPrefix("prov", PROV);
        model.setNsPrefix("xsd", XSD);
        model.setNsPrefix("dqr", DQV);
    }

    /**
     * Registers the same six prefixes as addTestRDFPrefixes.
     */
    private static void addBenchmarkRDFPrefixes(Model model) {
        model.setNsPrefix("dcterms", DCT);
        model.setNsPrefix("dcat", DCAT);
        model.setNsPrefix("ftr", FTR);
        model.setNsPrefix("prov", PROV);
        model.setNsPrefix("xsd", XSD);
        model.setNsPrefix("dqr", DQV);
    }

    /**
     * Adds sio, cmvo, guidance, rdfs and owl to the common six because the advice and guidance
     * nodes built by createSuggestions use those vocabularies.
     */
    private static void addTestResultRDFPrefixes(Model model) {
        model.setNsPrefix("dcterms", DCT);
        model.setNsPrefix("dcat", DCAT);
        model.setNsPrefix("ftr", FTR);
        model.setNsPrefix("prov", PROV);
        model.setNsPrefix("xsd", XSD);
        model.setNsPrefix("dqr", DQV);
        model.setNsPrefix("sio", SIO);
        model.setNsPrefix("cmvo", CMVO);
        model.setNsPrefix("guidance", GUIDANCE_NS);
        model.setNsPrefix("rdfs", RDFS.getURI());
        model.setNsPrefix("owl", OWL.getURI());
    }

    private static void addTestResultSetRDFPrefixes(Model model) {
        model.setNsPrefix("dcterms", DCT);
        model.setNsPrefix("dcat", DCAT);
        model.setNsPrefix("ftr", FTR);
        model.setNsPrefix("prov", PROV);
        model.setNsPrefix("xsd", XSD);
        model.setNsPrefix("dqr", DQV);
        model.setNsPrefix("sio", SIO);
        model.setNsPrefix("cmvo", CMVO);
        model.setNsPrefix("guidance", GUIDANCE_NS);
    }

    // ========== PUBLIC CONVERSION METHODS ==========

    public String toJsonLd(Test test) {
        // "JSON-LD" and "TURTLE" are Jena writer language names passed through to Model.write by
        // modelToString.
        Model model = toModel(test);
        return modelToString(model, "JSON-LD");
    }

    public String toTurtle(Test test) {
        Model model = toModel(test);
        return modelToString(model, "TURTLE");
    }

    public String toJsonLd(Metric metric) {
        Model model = toModel(metric);
        return modelToString(model, "JSON-LD");
    }

    public String toTurtle(Metric metric) {
        Model model = toModel(metric);
        return modelToString(model, "TURTLE");
    }

    public String toJsonLd(Benchmark benchmark) {
        Model model = toModel(benchmark);
        return modelToString(model, "JSON-LD");
    }

    public String toTurtle(Benchmark benchmark) {
        Model model = toModel(benchmark);
        return modelToString(model, "TURTLE");
    }

    public String toJsonLd(TestResult testResult) {
        Model model = toModel(testResult);
        return modelToString(model, "JSON-LD");
    }

    public String toTurtle(TestResult testResult) {
        Model model = toModel(testResult);
        return modelToString(model, "TURTLE");
    }

    /**
     * JSON-LD frame that selects the node typed ftr:TestResultSet as the root and forces every
     * prov:hadMember target to be embedded inside it; the context lets the framed keys compact to
     * the listed prefixes.
     */
    private static final String TEST_RESULT_SET_FRAME = """
{
  "@context": {
    "xsd": "http://www.w3.org/2001/XMLSchema#",
    "dcterms": "http://purl.org/dc/terms/",
    "dcat": "http://www.w3.org/ns/dcat#",
    "ftr": "https://w3id.org/ftr#",
    "prov": "http://www.w3.org/ns/prov#"
  },
  "@type": "ftr:TestResultSet",
  "prov:hadMember": { "@embed": "@always" }
}
""";
    /**
     * Unlike the other JSON-LD methods, this output is framed, so members appear as nested objects
     * under the set instead of sibling nodes in a flat graph.
     */
    public String toJsonLd(TestResultSet testResultSet) {
        Model model = toModel(testResultSet);
        return frameJsonLdManually(model, TEST_RESULT_SET_FRAME);
    }

    /**
     * Serializes through Jena, then reparses and frames with jsonld-java, because Jena's writer
     * alone cannot apply a frame.
     */
    private String frameJsonLdManually(Model model, String frameJson) {
        try {
            StringWriter tmp = new StringWriter();
            // Jena first writes a flat JSON-LD document, which JsonUtils turns into the maps and
            // lists the framing algorithm works on.
            RDFDataMgr.write(tmp, model, Lang.JSONLD);

            Object jsonObject = JsonUtils.fromString(tmp.toString());
            Object frameObject = JsonUtils.fromString(frameJson);

            // The result holds the node matched by the frame's type with its members embedded, and
            // keys compacted using the frame's context.
            Map<String, Object> framed = JsonLdProcessor.frame(jsonObject, frameObject, new JsonLdOptions());

            return JsonUtils.toPrettyString(framed);
        } catch (Exception e) {
            throw new RuntimeException("Error applying JSON-LD frame", e);
        }
    }

    /**
     * Turtle has no nesting, so the set is written unframed, like the other types.
     */
    public String toTurtle(TestResultSet testResultSet) {
        Model model = toModel(testResultSet);
        return modelToString(model, "TURTLE");
    }

    /**
     * Wraps any writer error in an unchecked exception, so callers of the public methods handle no
     * checked exceptions.
     */
    private String modelToString(Model model, String format) {
        try (StringWriter writer = new StringWriter()) {
            model.write(writer, format);
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException("Error converting RDF model to string", e);
        }
    }

    // ========== MODEL CONVERSION METHODS ==========

    private Model toModel(Test test) {
        Model model = ModelFactory.createDefaultModel();
        addTestRDFPrefixes(model);

        // The identifier serves as both the subject IRI and a dct:identifier literal. Title,
        // identifier and applicability are added without null guards, unlike the optional fields
        // below, and isApplicableFor must hold an IRI string because it becomes a resource.
        Resource testResource = model.createResource(test.getIdentifier())
                .addProperty(RDF.type, model.createResource(FTR + "Test"))
                .addProperty(model.createProperty(DCT, "title"), test.getTitle())
                .addProperty(model.createProperty(DCT, "identifier"), test.getIdentifier())
                .addProperty(model.createProperty(DQV, "isApplicableFor"), model.createResource(test.getIsApplicableFor()));

        if (test.getDescription() != null) {
            testResource.addProperty(model.createProperty(DCT, "description"), test.getDescription());
        }

        if (test.getLicense() != null) {
            testResource.addProperty(model.createProperty(DCT, "license"), model.createResource(test.getLicense()));
        }

        // Each creator string becomes its own dct:creator resource node; a null or empty list adds
        // none.
        if (test.getCreator() != null && !test.getCreator().isEmpty()) {
            Property creator = model.createProperty(DCT, "creator");
            for (String orcid : test.getCreator()) {
                testResource.addProperty(creator, model.createResource(orcid));
            }
        }

        // The endpoint is stored as an IRI resource rather than a literal, so it must be a valid
        // IRI string.
        if (test.getEndpointURL() != null) {
            testResource.addProperty(model.createProperty(DCAT, "endpointURL"), model.createResource(test.getEndpointURL()));
        }

        return model;
    }

    private Model toModel(Metric metric) {
        Model model = ModelFactory.createDefaultModel();
        addMetricRDFPrefixes(model);

        // Here the description is required along with title, identifier and applicability; only
        // the fields after this chain are guarded.
        Resource metricResource = model.createResource(metric.getIdentifier())
                .addProperty(RDF.type, model.createResource(FTR + "Metric"))
                .addProperty(model.createProperty(DCT, "title"), metric.getTitle())
                .addProperty(model.createProperty(DCT, "description"), metric.getDescription())
                .addProperty(model.createProperty(DCT, "identifier"), metric.getIdentifier())
                .addProperty(model.createProperty(DQV, "isApplicableFor"), model.createResource(metric.getIsApplicableFor()));

        if (metric.getLicense() != null) {
            metricResource.addProperty(model.createProperty(DCT, "license"), model.createResource(metric.getLicense()));
        }

        if (metric.getEndpointURL() != null) {
            metricResource.addProperty(model.createProperty(DCAT, "endpointURL"), model.createResource(metric.getEndpointURL()));
        }

        // hasTest here and hasImplementation below both point at every entry of the same test
        // list.
        if (metric.getTest() != null) {
            for (String test : metric.getTest()) {
                metricResource.addProperty(model.createProperty(FTR, "hasTest"), model.createResource(test));
            }
        }

        if (metric.getFairPrinciple() != null) {
            metricResource.addProperty(model.createProperty(DQV, "inDimension"), model.createResource("https://w3id.org/fair/principles/terms/" + metric.getFairPrinciple()));
        }

        if (metric.getTest() != null) {
            for (String test : metric.getTest()) {
                metricResource.addProperty(model.createProperty(FTR, "hasImplementation"), model.createResource(test));
            }
        }

        // Re-adding an identical license statement leaves the model unchanged, because a Jena
        // Model stores each distinct triple once.
        if (metric.getLicense() != null) {
            metricResource.addProperty(model.createProperty(DCT, "license"), model.createResource(metric.getLicense()));
        }

        if (metric.getCreator() != null && !metric.getCreator().isEmpty()) {
            Property creator = model.createProperty(DCT, "creator");
            for (String orcid : metric.getCreator()) {
                metricResource.addProperty(creator, model.createResource(orcid));
            }
        }

        return model;
    }

    private Model toModel(Benchmark benchmark) {
        Model model = ModelFactory.createDefaultModel();
        addBenchmarkRDFPrefixes(model);

        // Benchmarks get no dct:description unless one is set, and no applicability triple at all.
        Resource benchmarkResource = model.createResource(benchmark.getIdentifier())
                .addProperty(RDF.type, model.createResource(FTR + "Benchmark"))
                .addProperty(model.createProperty(DCT, "title"), benchmark.getTitle())
                .addProperty(model.createProperty(DCT, "identifier"), benchmark.getIdentifier());

        if (benchmark.getDescription() != null) {
            benchmarkResource.addProperty(model.createProperty(DCT, "description"), benchmark.getDescription());
        }

        if (benchmark.getLicense() != null) {
            benchmarkResource.addProperty(model.createProperty(DCT, "license"), model.createResource(benchmark.getLicense()));
        }

        if (benchmark.getCreator() != null && !benchmark.getCreator().isEmpty()) {
            Property creator = model.createProperty(DCT, "creator");
            for (String orcid : benchmark.getCreator()) {
                benchmarkResource.addProperty(creator, model.createResource(orcid));
            }
        }

        // Metrics are added as plain string literals, not resources. The list must be non-null
        // because it is iterated without a guard, and an empty list adds nothing.
        for (String metric : benchmark.getAssociatedMetric()) {
            benchmarkResource.addProperty(model.createProperty(FTR, "associatedMetric"), metric);
        }

        return model;
    }

    private Model toModel(TestResult testResult) {
        Model model = ModelFactory.createDefaultModel();
        addTestResultRDFPrefixes(model);
        String dummyBase = testResult.getIdentifier().substring(0, testResult.getIdentifier().lastIndexOf("/tests")) + "/";
        // Registering the base as the empty prefix lets Turtle abbreviate advice and guidance IRIs
        // built from it as ":id".
        model.setNsPrefix("", dummyBase);

        Resource testResource = model.createResource(testResult.getIdentifier())
                .addProperty(RDF.type, model.createResource(FTR + "TestResult"))
                .addProperty(model.createProperty(DCT, "title"), testResult.getTitle())
                .addProperty(model.createProperty(DCT, "identifier"), testResult.getIdentifier());

        if (testResult.getDescription() != null) {
            testResource.addProperty(model.createProperty(DCT, "description"), testResult.getDescription());
        }

        if (testResult.getLicense() != null) {
            // The license is an object here, and only its id is emitted, as an IRI resource.
            testResource.addProperty(model.createProperty(DCT, "license"), model.createResource(testResult.getLicense().getId()));
        }

        // The timestamp is taken at serialization time in local time without an offset, so
        // repeated calls for the same result produce different values.
        String now = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME);
        testResource.addLiteral(model.createProperty(PROV, "generatedAtTime"), model.createTypedLiteral(now, XSD + "dateTime"));
        testResource.addProperty(model.createProperty(PROV, "value"), testResult.getValue());
        testResource.addLiteral(model.createProperty(FTR, "completion"), testResult.getCompletion());
        // A null log still yields an ftr:log triple with the text "No log", so the property is
        // always present.
        testResource.addProperty(model.createProperty(FTR, "log"), testResult.getLog() != null ? testResult.getLog() : "No log");

        // Separate node for the test definition, keyed by getId rather than the result identifier,
        // reusing the result's title and description.
        Resource testDef = model.createResource(testResult.getId())
                .addProperty(RDF.type, model.createResource(FTR + "Test"))
                .addProperty(model.createProperty(DCT, "title"), testResult.getTitle())
                .addProperty(model.createProperty(DCT, "identifier"), testResult.getId());

        if (testResult.getDescription() != null) {
            testDef.addProperty(model.createProperty(DCT, "description"), testResult.getDescription());
        }

        if (testResult.getEndpointURL() != null) {
            testDef.addProperty(model.createProperty(DCAT, "endpointURL"), model.createResource(testResult.getEndpointURL()));
        }

        // Links the result to its test definition.
        testResource.addProperty(model.createProperty(FTR, "outputFromTest"), testDef);

        // Advice nodes go into the same model and hang off testResource through ftr:suggestion.
        createSuggestions(testResult, model, dummyBase, testResource);

        return model;
    }

    /**
     * Shared by the single-result and result-set paths. A null or empty suggestion list adds
     * nothing, and every advice node is linked to testResource via ftr:suggestion.
     */
    private static void createSuggestions(TestResult testResult, Model model, String dummyBase, Resource testResource) {
        Property ftrSuggestion = model.createProperty(FTR, "suggestion");
        Property sioIsSpecifiedBy = model.createProperty(SIO, "is-specified-by");
        Property rdfsLabel = model.createProperty(RDFS.getURI(), "label");

        if (testResult.getSuggestions() != null && !testResult.getSuggestions().isEmpty()) {
            for (Advice advice : testResult.getSuggestions()) {
                Resource adviceRes = (advice.getId() != null && !advice.getId().isBlank())
                        ? model.createResource(dummyBase + advice.getId())
                        : model.createResource();
                adviceRes.addProperty(RDF.type, model.createResource(CMVO + "Advice"));
                if (advice.getLabel() != null) {
                    adviceRes.addProperty(rdfsLabel, advice.getLabel());
                }
                if (advice.getDescription() != null) {
                    adviceRes.addProperty(model.createProperty(DCT, "description"), advice.getDescription());
                }
                testResource.addProperty(ftrSuggestion, adviceRes);

                if (advice.getRelatedResources() != null) {
                    for (String link : advice.getRelatedResources()) {
                        // Null or blank links are skipped, since an empty IRI resource would not
                        // serialize as a usable reference.
                        if (link != null && !link.isBlank()) {
                            adviceRes.addProperty(model.createProperty(DCT, "relation"), model.createResource(link));
                        }
                    }
                }

                GuidanceElement ge = advice.getSpecifiedBy();
                if (ge != null) {
                    // Guidance nodes follow the same scheme: dummyBase plus id when the id is
                    // non-blank, a blank node otherwise.
                    Resource guidanceRes = (ge.getId() != null && !ge.getId().isBlank())
                            ? model.createResource(dummyBase + ge.getId())
                            : model.createResource();
                    guidanceRes.addProperty(RDF.type, model.createResource(SIO + "Specification"));
                    if (ge.getType() != null) {
                        // Adds a second rdf:type named after the enum constant, e.g. a type
                        // constant X gives GUIDANCE_NS plus "X".
                        guidanceRes.addProperty(RDF.type, model.createResource(GUIDANCE_NS + ge.getType().name()));
                    }
                    if (ge.getTitle() != null) {
                        guidanceRes.addProperty(model.createProperty(DCT, "title"), ge.getTitle());
                    }
                    if (ge.getDescription() != null) {
                        guidanceRes.addProperty(model.createProperty(DCT, "description"), ge.getDescription());
                    }
                    if (ge.getVersion() != null) {
                        guidanceRes.addProperty(model.createProperty(OWL.getURI(), "versionInfo"), ge.getVersion());
                    }
                    if (ge.getCreatedBy() != null) {
                        // Creator and creation date are stored as literals here, unlike the IRI
                        // creators on tests, metrics and benchmarks.
                        guidanceRes.addProperty(model.createProperty(DCT, "creator"), ge.getCreatedBy());
                    }
                    if (ge.getCreatedDate() != null) {
                        guidanceRes.addProperty(model.createProperty(DCT, "created"), ge.getCreatedDate());
                    }
                    if (ge.getRelatedResources() != null) {
                        for (String link : ge.getRelatedResources()) {
                            if (link != null && !link.isBlank()) {
                                guidanceRes.addProperty(model.createProperty(DCT, "relation"), model.createResource(link));
                            }
                        }
                    }
                    // The guidance node is attached to its advice only after all its own
                    // properties are set.
                    adviceRes.addProperty(sioIsSpecifiedBy, guidanceRes);
                }
            }
        }
    }

    /**
     * Prefixes are set inline, without sio, cmvo, guidance or the empty prefix, so advice and
     * guidance IRIs appear in full in Turtle output.
     */
    private Model toModel(TestResultSet testResultSet) {
        Model model = ModelFactory.createDefaultModel();
        model.setNsPrefix("dcterms", DCT);
        model.setNsPrefix("dcat", DCAT);
        model.setNsPrefix("ftr", FTR);
        model.setNsPrefix("prov", PROV);
        model.setNsPrefix("xsd", XSD);

        // One timestamp is computed up front, so every member in the set carries the same
        // generatedAtTime.
        String now = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME);

        Resource testResultSetResource = model.createResource(testResultSet.getIdentifier())
                .addProperty(RDF.type, model.createResource(FTR + "TestResultSet"))
                .addProperty(model.createProperty(DCT, "identifier"), testResultSet.getIdentifier());

        // The member list must be non-null. Members whose getId is null are skipped entirely,
        // including their suggestions, because they have no test definition to link to.
        for (TestResult testResult : testResultSet.getHadMember()) {
            if (testResult.getId() != null) {
                // Each member's subject IRI is its own identifier; two members with equal
                // identifiers collapse into one node.
                Resource testResultRes = model.createResource(testResult.getIdentifier())
                        .addProperty(RDF.type, model.createResource(FTR + "TestResult"))
                        .addProperty(model.createProperty(DCT, "identifier"), testResult.getIdentifier());

                // Title, description and value are optional here, unlike in the single-result
                // conversion, where title and value are added unguarded.
                if (testResult.getTitle() != null) {
                    testResultRes.addProperty(model.createProperty(DCT, "title"), testResult.getTitle());
                }
                if (testResult.getDescription() != null) {
                    testResultRes.addProperty(model.createProperty(DCT, "description"), testResult.getDescription());
                }

                testResultRes.addLiteral(model.createProperty(PROV, "generatedAtTime"), model.createTypedLiteral(now, XSD + "dateTime"));
                if (testResult.getValue() != null) {
                    testResultRes.addProperty(model.createProperty(PROV, "value"), testResult.getValue());
                }

                // Completion and log are always emitted, with log falling back to "No log" as in
                // the single-result path.
                testResultRes.addLiteral(model.createProperty(FTR, "completion"), testResult.getCompletion());
                testResultRes.addProperty(model.createProperty(FTR, "log"), testResult.getLog() != null ? testResult.getLog() : "No log");

                // The set's test definitions carry only type and identifier, with no title,
                // description or endpoint.
                Resource testDef = model.createResource(testResult.getId())
                        .addProperty(RDF.type, model.createResource(FTR + "Test"))
                        .addProperty(model.createProperty(DCT, "identifier"), testResult.getId());

                testResultRes.addProperty(model.createProperty(FTR, "outputFromTest"), testDef);

                // Membership links let the JSON-LD frame embed each result under the set.
                testResultSetResource.addProperty(model.createProperty(PROV, "hadMember"), testResultRes);


                // Computed per member, so each member's identifier must contain "/tests", and
                // advice IRIs are based on that member's own prefix.
                String dummyBase = testResult.getIdentifier().substring(0, testResult.getIdentifier().lastIndexOf("/tests")) + "/";

                createSuggestions(testResult, model, dummyBase, testResultRes);
            }
        }
        return model;
    }
}
