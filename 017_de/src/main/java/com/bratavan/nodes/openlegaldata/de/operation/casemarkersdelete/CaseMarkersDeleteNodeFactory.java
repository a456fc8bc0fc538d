/*
 * Declares a workflow node that sends a DELETE request for a single case marker. The node is built
 * once as a static DefaultNode description that every factory instance hands to its superclass. It
 * takes a configuration port in and emits the result table plus the same configuration on a
 * pass-through port. Configure and execute are left to the shared HttpRequestNodeModel, which
 * draws its request from CaseMarkersDeleteNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CaseMarkersDeleteNodeFactory extends DefaultNodeFactory { //NOSONAR

    /**
     * Ports are declared in order: one configuration input, then the result table, then the
     * configuration output. The keywords pair the operation id with the HTTP method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Case Markers Delete")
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
                    .parametersClass(CaseMarkersDeleteNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeType.Other)
            .keywords("api_case_markers_delete", "DELETE /api/case_markers/{id}/");

    public CaseMarkersDeleteNodeFactory() {
        super(NODE);
    }

}
