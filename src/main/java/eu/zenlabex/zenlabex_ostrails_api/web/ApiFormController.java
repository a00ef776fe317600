/*
 * Builds an endpoint listing for a form page by walking every handler method registered with
 * Spring MVC's request mapping and keeping only those declared in classes under the controller
 * package. Each kept mapping yields one row per HTTP method it declares. A row holds the method
 * name, the path patterns joined by commas, and the handler as Class#method. The rows go into the
 * model as "endpoints" for the forms/test-forms view.
 */
package eu.zenlabex.zenlabex_ostrails_api.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.pattern.PathPattern;

@Controller
public class ApiFormController {
    /**
     * The qualifier selects the bean by name, so this is the mapping that holds the annotated
     * controllers' handler methods.
     */
    private final RequestMappingHandlerMapping handlerMapping;

    @Autowired
    public ApiFormController(@Qualifier("requestMappingHandlerMapping")RequestMappingHandlerMapping handlerMapping) {
        this.handlerMapping = handlerMapping;
    }

    @GetMapping("/forms")
    public String apiForms(Model model) {

        List<Map<String, Object>> endpoints = new ArrayList<>();

        handlerMapping.getHandlerMethods().forEach((mapping, method) -> {

            Class<?> controllerClass = method.getMethod().getDeclaringClass();

            // This is a package-prefix match, so handlers from Spring's own controllers and from
            // this web package are left out, including this form page itself.
            if (!controllerClass.getPackageName().startsWith("eu.zenlabex.zenlabex_ostrails_api.controller")) {
                return;
            }

            Set<String> patterns = extractPatterns(mapping);

            // A mapping with no method restriction has an empty method set and produces no row. A
            // mapping for GET and POST produces two rows with the same path and handler.
            mapping.getMethodsCondition()
                    .getMethods()
                    .forEach(requestMethod -> {

                        Map<String, Object> info = new HashMap<>();
                        info.put("method", requestMethod.name());
                        // For example, patterns {/a, /b} become "/a, /b". The order follows the
                        // set's iteration and is not fixed.
                        info.put("path", String.join(", ", patterns));
                        info.put("handler",
                                method.getMethod().getDeclaringClass().getSimpleName() +
                                        "#" + method.getMethod().getName());

                        endpoints.add(info);
                    });
        });

        model.addAttribute("endpoints", endpoints);
        return "forms/test-forms";
    }

    // Supports both parsed path patterns and legacy string-based patterns
    private Set<String> extractPatterns(RequestMappingInfo mapping) {

        // The parsed-pattern condition is checked first, and the string-based one only when it is
        // null. When both are null the result is an empty set, which joins to an empty path
        // string.
        if (mapping.getPathPatternsCondition() != null) {
            return mapping.getPathPatternsCondition()
                    .getPatterns()
                    .stream()
                    .map(PathPattern::getPatternString)
                    .collect(Collectors.toSet());
        }

        if (mapping.getPatternsCondition() != null) {
            return mapping.getPatternsCondition().getPatterns();
        }

        return Set.of();
    }
}
