package com.bratavan.nodes.openlegaldata.de.operation.casemarkersread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Case Markers Read" node.
 */
public final class CaseMarkersReadNodeFactory extends DefaultNodeFactory {

    /**
     * The node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Case Markers Read")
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
        .model(m -> m.parametersClass(CaseMarkersReadNodeParameters.class).configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_case_markers_read", "GET /api/case_markers/{id}/");

    /**
     * Default constructor.
     */
    public CaseMarkersReadNodeFactory() {
        // Passes the one static node description that every factory instance shares. It wires the
        // configuration port through and delegates configure and execute to HttpRequestNodeModel
        // with CaseMarkersReadNodeParameters. Its keywords "api_case_markers_read" and "GET
        // /api/case_markers/{id}/" must match the operation id and path used by the parameters.
        super(NODE);
    }
}
