/*
 * Builds Jena RDF models that describe tests in the DCAT vocabulary and picks an RDF output format
 * from a request's Accept header. Each model starts from a shared base model with namespace
 * prefixes already set.
 */
package eu.zenlabex.zenlabex_ostrails_api.helper;

import eu.zenlabex.zenlabex_ostrails_api.dto.Test;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResult;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.vocabulary.RDF;

public class DCATFormatter {

    public static Model buildDcatModel(Test test) {
        Model model = createBaseModel();

        String dcatNs = "http://www.w3.org/ns/dcat#";
        String dctNs = "http://purl.org/dc/terms/";
        String base = "https://example.org/tests/";

        Resource testResource = model.createResource(base + test.getIdentifier())
                .addProperty(RDF.type, model.createResource(dcatNs + "DataService"))
                .addProperty(model.createProperty(dctNs + "title"), test.getTitle())
                .addProperty(model.createProperty(dctNs + "description"), test.getDescription());

        // Endpoint URL and license are optional and are added as IRI resources only when present,
        // while title and description are always added as literals.
        if (test.getEndpointURL() != null) {
            testResource.addProperty(model.createProperty(dcatNs + "endpointURL"), model.createResource(test.getEndpointURL()));
        }

        if (test.getLicense() != null) {
            testResource.addProperty(model.createProperty(dctNs + "license"), model.createResource(test.getLicense()));
        }

        return model;
    }

    private static Model createBaseModel() {
        Model model = ModelFactory.createDefaultModel();
        // Prefixes only shorten the serialized output; they do not change the triples.
        model.setNsPrefix("dcat", "http://www.w3.org/ns/dcat#");
        model.setNsPrefix("dc", "http://purl.org/dc/elements/1.1/");
        return model;
    }


    public static Model buildDcatModel(TestResult testResult) {
        Model model = createBaseModel();
        // No fields of the TestResult are mapped; only the base model is returned
        return model;
    }

    public static RDFFormat resolveFormat(HttpServletRequest request) {
        String accept = request.getHeader("Accept");
        // Same choice as the controllers: Turtle when Accept contains text/turtle, and pretty
        // JSON-LD for any other value or no header.
        if (accept != null && accept.contains("text/turtle")) {
            return RDFFormat.TURTLE_PRETTY;
        }
        return RDFFormat.JSONLD_PRETTY;
    }
}
