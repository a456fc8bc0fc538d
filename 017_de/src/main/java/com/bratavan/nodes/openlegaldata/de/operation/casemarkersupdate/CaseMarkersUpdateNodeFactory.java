/*
 * Registers a KNIME node that sends a PUT for one case marker. The node's description, ports and
 * model wiring are built once into a static DefaultNode. The parameters class supplies the request
 * settings, while configure and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CaseMarkersUpdateNodeFactory extends DefaultNodeFactory {
    
    /**
     * Built once when the class is initialized and shared by every factory instance. The second
     * keyword repeats the HTTP method and path that the parameters class sets. The first keyword
     * is the operation id that the parameters class uses to look up extension mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Case Markers Update")
            .icon("../../node.png")
            .shortDescription("ViewSet for case markers.")
            .fullDescription("""
			\t\t\tMarkers highlight specific text ranges within a case document,
			identified by start/end character offsets and associated with an annotation label.
			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.
                            addInputPort("Configuration Input",
                                    "Configuration data.",
                                    ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", 
                                    ConfigPortObject.TYPE))
            .model(model -> model.
                            parametersClass(CaseMarkersUpdateNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeType.Other)
            .keywords("api_case_markers_update", "PUT /api/case_markers/{id}/");

    /**
     * Hands the shared definition to the framework, so each factory instance describes the same
     * node.
     */
    public CaseMarkersUpdateNodeFactory() {
        super(NODE);
    }

}
