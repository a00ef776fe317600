package eu.dnetlib.validator2.validation.guideline;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the guideline type of the OpenAIRE guidelines validator engine
 * (eu.dnetlib:uoa-validator-engine2), which no registry reachable here serves. A guideline checks
 * that a metadata record holds a non-blank element for each of its local names, whatever their
 * namespace.
 */
public class Guideline {

    private final String fairRuleId;
    private final String name;
    private final String description;
    private final String fairPrinciples;
    private final List<String> requiredElements;

    public Guideline(String fairRuleId, String name, String description, String fairPrinciples, String... requiredElements) {
        this.fairRuleId = fairRuleId;
        this.name = name;
        this.description = description;
        this.fairPrinciples = fairPrinciples;
        this.requiredElements = List.of(requiredElements);
    }

    public String getFairRuleId() {
        return fairRuleId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFairPrinciples() {
        return fairPrinciples;
    }

    public String getLink() {
        return "https://w3id.org/fair/principles/terms/" + fairRuleId;
    }

    /**
     * Runs one check per required element on a record parsed namespace-aware. The score is the
     * share of checks that hold, from 0 to 100; each failing check adds one error.
     */
    public Result validate(Document record) {
        List<String> errors = new ArrayList<>();
        for (String element : requiredElements) {
            if (!hasText(record.getElementsByTagNameNS("*", element))) {
                errors.add("The record has no " + element + " element.");
            }
        }
        int score = 100 * (requiredElements.size() - errors.size()) / requiredElements.size();
        return new Result(score, errors);
    }

    private static boolean hasText(NodeList elements) {
        for (int i = 0; i < elements.getLength(); i++) {
            if (!elements.item(i).getTextContent().isBlank()) {
                return true;
            }
        }
        return false;
    }

    public record Result(int score, List<String> errors) {
    }
}
