/*
 * Describes one node that sends a PUT request to update a single case annotation, built once as a
 * static DefaultNode and handed to the DefaultNodeFactory superclass. The node reads a
 * configuration port object, emits a result table and passes the same configuration on through a
 * second output so that nodes of this kind can be chained. Configure and execute are delegated to
 * HttpRequestNodeModel, which takes its request settings from CaseAnnotationsUpdateNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CaseAnnotationsUpdateNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * the operation id and the verb and path so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Case Annotations Update")
        .icon("../../node.png")
        .shortDescription("ViewSet for case annotations.")
        .fullDescription("""
            \t\t\tAnnotations attach a label and optional text to a specific case.
            Visibility follows the label's privacy setting: annotations with private
            labels are only visible to the label owner.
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
            .parametersClass(CaseAnnotationsUpdateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        // Tags for search: operation id and "VERB path"
        .keywords("api_case_annotations_update", "PUT /api/case_annotations/{id}/");

    /**
     * Each instance passes the same shared NODE, so all factories describe an identical node.
     */
    public CaseAnnotationsUpdateNodeFactory() {
        super(NODE);
    }
}
