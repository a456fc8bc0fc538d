/*
 * Declares the KNIME node that sends a PATCH request for one case marker. A single static
 * DefaultNode holds its name, descriptions, ports and keywords, and the factory passes that
 * definition to its superclass. Configuration arrives on the input port and is offered again on a
 * second output for chaining. The result table comes from HttpRequestNodeModel's shared configure
 * and execute steps, which use the request that CaseMarkersPartialUpdateNodeParameters builds.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerspartialupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Case Markers Partial Update" node.
 */
public final class CaseMarkersPartialUpdateNodeFactory extends DefaultNodeFactory {

    /**
     * The node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Case Markers Partial Update")
        .icon("../../node.png")
        .shortDescription("ViewSet for case markers.")
        .fullDescription("""
                        \t\t\tMarkers highlight specific text ranges within a case document,
                        identified by start/end character offsets and associated with an annotation label.
                        """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", """
                        Result of the request depending on the selected <b>Result Format</b>.""")
            .addOutputPort("Configuration Output", """
                        Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                ConfigPortObject.TYPE))
        .model(m -> m.parametersClass(CaseMarkersPartialUpdateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_case_markers_partial_update", "PATCH /api/case_markers/{id}/");

    /**
     * Default constructor.
     */
    public CaseMarkersPartialUpdateNodeFactory() {
        // Every factory instance hands over the same prebuilt static NODE, so changes to ports or
        // metadata belong there rather than here.
        super(NODE);
    }
}
