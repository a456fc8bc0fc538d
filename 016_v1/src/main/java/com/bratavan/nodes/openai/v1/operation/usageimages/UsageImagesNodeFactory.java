/*
 * Defines a KNIME node that sends a GET request to /organization/usage/images, using the
 * configuration received on its input port. It outputs the request result as a table and passes
 * the same configuration through for chaining. Configure and execute are delegated to
 * HttpRequestNodeModel, and UsageImagesNodeParameters supplies the node's settings.
 */
package com.bratavan.nodes.openai.v1.operation.usageimages;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class UsageImagesNodeFactory extends DefaultNodeFactory {

    /**
     * The description is built once at class load, and every factory instance reuses it. The HTTP
     * method and path are bound here into the execute step rather than read from parameters.
     */
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("Usage Images")
            .icon("../../node.png")
            .shortDescription("Images")
            .fullDescription("Get images usage details for the organization.\n")
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(UsageImagesNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/usage/images")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("usage-images", "GET /organization/usage/images")
            ;



    /**
     * The no-argument constructor only hands the prebuilt NODE to DefaultNodeFactory.
     */
    public UsageImagesNodeFactory() {
        super(NODE);
    }
}
