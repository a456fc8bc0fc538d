/*
 * Declares the KNIME node that issues a DELETE request for one case annotation. A single static
 * node description sets the name, icon, help text and ports: one configuration input, a result
 * table, and a configuration output passed straight through. Configuration and execution are
 * handed to the shared HttpRequestNodeModel. The request itself is described by
 * CaseAnnotationsDeleteNodeParameters, which is the parameters class registered here.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory of the "Case Annotations Delete" node.
 * It is the entrypoint of the node to KNIME and provides the basic information for it. 
 * 
 */
@SuppressWarnings("restriction")
public final class CaseAnnotationsDeleteNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The two keywords
     * record the operation id and the HTTP method with path. The same operation id is what the
     * parameters class uses to look up extension response mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Case Annotations Delete")
        .icon("../../node.png")
        .shortDescription("ViewSet for case annotations.")
        .fullDescription("""
            \t\t\tAnnotations attach a label and optional text to a specific case.
            Visibility follows the label's privacy setting: annotations with private
            labels are only visible to the label owner.
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", """
                    Configuration data (this is the same as the input port; it is provided as passthrough for \
                    sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CaseAnnotationsDeleteNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("api_case_annotations_delete", "DELETE /api/case_annotations/{id}/");

    /**
     * Creates a new instance of this node factory.
     */
    public CaseAnnotationsDeleteNodeFactory() {
        // Every instance passes the same shared NODE, so all instances describe an identical node;
        // no per-instance state exists.
        super(NODE);
    }

}
