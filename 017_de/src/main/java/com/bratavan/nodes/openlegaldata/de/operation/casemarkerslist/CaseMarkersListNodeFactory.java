/*
 * Declares a workflow node that lists case markers with a GET request. The node is built once as a
 * static DefaultNode that every factory instance passes to its superclass. Its configuration input
 * is forwarded unchanged on the second output port. The shared HttpRequestNodeModel configure and
 * execute methods produce the result table from CaseMarkersListNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CaseMarkersListNodeFactory extends DefaultNodeFactory { //NOSONAR

    /**
     * The port order fixes the outputs: the result table first, the configuration pass-through
     * second. The keywords pair the operation id with the HTTP method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Case Markers List")
            .icon("../../node.png")
            .shortDescription("ViewSet for case markers.")
            .fullDescription("""
                    \t\t\tMarkers highlight specific text ranges within a case document,
                    identified by start/end character offsets and associated with an annotation label.
                    """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(CaseMarkersListNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeType.Other)
            .keywords("api_case_markers_list", "GET /api/case_markers/");

    public CaseMarkersListNodeFactory() {
        super(NODE);
    }

}
