/*
 * Defines the node that sends a DELETE to /api/cases/{id}/. A single static DefaultNode holds the
 * name, description, ports and model wiring, and the no-argument constructor hands it to
 * DefaultNodeFactory. Request settings come from CasesDeleteNodeParameters, and configure and
 * execute are delegated to the shared HttpRequestNodeModel methods. Configuration data enters on
 * the first port and is offered again on the last, so several such nodes can be chained in
 * sequence.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CasesDeleteNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the HTTP method with its path, so the node can be found by either one.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Cases Delete")
        .icon("../../node.png")
        .shortDescription("ViewSet for cases.")
        .fullDescription("""
            			<p>Supports listing, retrieving, creating, updating, and deleting cases.</p>
            <p><b>Creating cases:</b></p>
            <p>POST /api/cases/?extract_refs=true with JSON body containing:</p>
            <ul>
            <li>court_name (required): Court name for automatic resolution</li>
            <li>file_number (required): Court file number</li>
            <li>date (required): Publication date (YYYY-MM-DD)</li>
            <li>content (required): Full case content in HTML</li>
            <li>type (optional): Decision type (e.g., 'Urteil', 'Beschluss')</li>
            <li>ecli (optional): European Case Law Identifier</li>
            <li>abstract (optional): Case summary in HTML</li>
            <li>title (optional): Case title</li>
            <li>source (optional): Object with name (required) and homepage (optional).
            Looked up by name; created if not found. Default source used when omitted.
            Query parameters:</li>
            <li>extract_refs (optional): Extract references from content (default: true)</li>
            </ul>
            <p>The court is automatically resolved from the court_name.
            Returns 409 Conflict if a case with the same court and file_number exists.</p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough " +
                "for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(CasesDeleteNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_cases_delete", "DELETE /api/cases/{id}/");

    /**
     * Takes no arguments, and every instance passes the same shared NODE, so two factories of this
     * class differ only in identity.
     */
    public CasesDeleteNodeFactory() {
        super(NODE);
    }
}
