/*
 * Defines a node that sends a multipart POST to /images/variations. The static NODE definition
 * wires the parameter class, the shared configure step and an execute step built from the HTTP
 * method and path. It declares one config input, a result table output and a config output that
 * passes the input through unchanged. The no-argument constructor hands that one definition to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.createimagevariation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateImageVariationNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so each node made from
     * this factory gets the same ports, description and behavior.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Create Image Variation")
        .icon("../../node.png")
        .shortDescription("Create image variation")
        .fullDescription("Creates a variation of a given image. This endpoint only supports <tt>dall-e-2</tt>.\n")
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
        .model(m -> m.parametersClass(CreateImageVariationNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("POST", "/images/variations")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"createImageVariation", "POST /images/variations"});

    /**
     * The framework needs a public no-argument constructor here, so the node definition comes from
     * the static field rather than from an argument.
     */
    public CreateImageVariationNodeFactory() {
        super(NODE);
    }
}
