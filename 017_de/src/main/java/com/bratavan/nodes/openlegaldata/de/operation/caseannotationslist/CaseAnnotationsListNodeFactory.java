/*
 * Declares the KNIME node that lists case annotations with a GET request. A single static node
 * description sets the name, icon, help text and ports: a configuration input, a result table, and
 * a configuration output that is the input passed through. Configuration and execution go to the
 * shared HttpRequestNodeModel. The query filters, paging values and output format come from
 * CaseAnnotationsListNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory of the "Case Annotations List" node.
 * It is the entrypoint of the node to KNIME and provides the basic information for it. 
 * 
 */
@SuppressWarnings("restriction")
public final class CaseAnnotationsListNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and shared by all instances. The operation id in the keywords is
     * the same one the parameters class uses to find extension response mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Case Annotations List")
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
            .parametersClass(CaseAnnotationsListNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("api_case_annotations_list", "GET /api/case_annotations/");

    /**
     * Creates a new instance of this node factory.
     */
    public CaseAnnotationsListNodeFactory() {
        // Each instance wraps the shared NODE, so every instance describes the same node.
        super(NODE);
    }

}
