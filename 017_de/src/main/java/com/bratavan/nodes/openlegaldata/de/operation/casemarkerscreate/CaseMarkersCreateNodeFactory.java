/*
 * Describes one node that sends a POST request to create a case marker, built once as a static
 * DefaultNode and handed to the DefaultNodeFactory superclass. The node reads a configuration port
 * object, emits a result table and passes the configuration on through a second output for
 * chaining. Configure and execute are delegated to HttpRequestNodeModel, which takes its request
 * settings from CaseMarkersCreateNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerscreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CaseMarkersCreateNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the keywords carry the
     * operation id and the verb and path for search.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Case Markers Create")
        .icon("../../node.png")
        .shortDescription("ViewSet for case markers.")
        .fullDescription("""
            \t\t\tMarkers highlight specific text ranges within a case document,
            identified by start/end character offsets and associated with an annotation label.
            """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(CaseMarkersCreateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        // Tags for search: operation id and "VERB path"
        .keywords("api_case_markers_create", "POST /api/case_markers/");

    /**
     * Each instance passes the same shared NODE, so all factories describe an identical node.
     */
    public CaseMarkersCreateNodeFactory() {
        super(NODE);
    }
}
