/*
 * Holds the user's response type choice together with the alternatives declared for the operation.
 * It derives three views from them: getKnown gives the type known before the request,
 * getAcceptHeader gives the header value, and resolve gives the type for an actual response. A
 * concrete selection always wins. With auto-detect, the alternatives decide what is known and
 * requested, and the response's media type fills in what is not known.
 */
package com.bratavan.nodes.brrr;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * Decides which media type to request and how to treat the response, based on the user's choice
 * and the types declared for the operation.
 */
public final class ResponseTypeSelection  {

    /**
     * Matches the first choice produced by NodeParametersUtils.getResponseTypeChoices.
     */
    public static final String AUTO = "auto";
    public static final String AUTO_LABEL = "Auto-detect";

    public ResponseTypeSelection(String selectedResponseType, String... alternativeResponseTypes) {
        // "auto" is stored as null, so every check below treats null as auto-detect.
        selected = AUTO.equals(selectedResponseType) ? null : selectedResponseType;
        // List.of copies the array and throws NullPointerException for a null element.
        alternatives = List.of(alternativeResponseTypes);
    }

    private final String selected;
    private final List<String> alternatives;

    public String getSelected() {
        // auto -> null
        return selected;
    }

    public String getKnown() {
        if (selected != null) {
            return selected;
        }

        // With auto, a type counts as known only when all alternatives map to one KNIME data type,
        // and the first one then stands for all. With no alternatives the count is 0 and the
        // result is null.
        if (alternatives.stream()
                .map(Utils::getKnimeDataType)
                .distinct()
                .count() == 1) {
            // For example, if Utils maps application/json and text/json to the same KNIME type,
            // auto with these two alternatives gives application/json.
            return alternatives.get(0);
        }

        // we don't know
        return null;
    }

    public String getAcceptHeader() {
        if (selected != null) {
            return selected;
        }
        // For example, alternatives application/json and application/xml give "application/json,
        // application/xml". With no alternatives there is no header value.
        return alternatives.isEmpty() ? null : String.join(", ", alternatives);
    }

    public String resolve(Response response) throws IOException {

        // The mismatch check needs declared alternatives, so a selected type with no alternatives
        // is returned even if the server answers with another type. For example, auto with
        // alternatives [application/json] throws on a text/csv response when the two map to
        // different KNIME types. With no alternatives, text/csv is returned as detected.
        var known = getKnown();
        // This may be null, in which case no mismatch check is done. Types are compared by KNIME
        // data type, so different media types that map to the same type are not a mismatch.
        var detected = Utils.getResponseMediaType(response);

        // did we have to guess the type and did we guess wrong
        if (!alternatives.isEmpty() && known != null
                && detected != null
                && !Utils.getKnimeDataType(known).equals(Utils.getKnimeDataType(detected))) {

            // The message for a concrete selection points the user to auto-detect. The message for
            // auto lists the declared types.
            if (selected != null) {
                throw new IOException(
                        String.format("The server responded with “%s”, but “%s” is selected as “Response Type”. " +
                                "Adjust the setting to match the request parameters, or select “%s”.",
                                detected,
                                selected,
                                AUTO_LABEL));
            } else {
                throw new IOException(
                        String.format(
                                "The server responded with “%s”, which is none of the response types " +
                                        "declared for this operation (%s).",
                                detected,
                                String.join(", ", alternatives)));
            }
        }

        // auto-detect or it is the same as selected anyway
        if (selected != null) {
            return selected;
        }

        // either detected something new (when no alternatives) or else it's known
        return detected != null ? detected : known;
    }
}
