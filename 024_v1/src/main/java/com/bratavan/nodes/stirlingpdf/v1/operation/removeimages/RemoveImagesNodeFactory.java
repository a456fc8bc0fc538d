/*
 * Declares the Remove Images node through a single static description that every factory instance
 * passes to its superclass. Configure and execute are delegated to the shared HTTP request model.
 * The endpoint and upload come from RemoveImagesNodeParameters.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeimages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory implementation for the Remove Images node.
 * This endpoint remove images from file to reduce the file size.Input:PDF
 *         Output:PDF Type:SISO
 */
public final class RemoveImagesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load. The configuration input is passed through unchanged to the last
     * output so nodes can be chained. The second keyword names the endpoint the parameters class
     * calls.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Remove Images") //
        .icon("../../node.png") //
        .shortDescription("Remove images from file to reduce the file size.") //
        .fullDescription("This endpoint remove images from file to reduce the file size." +
            "Input:PDF Output:PDF Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; "
                    + "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(RemoveImagesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //

        // Keywords
        .keywords("removeImages", "POST /api/v1/general/remove-image-pdf");

    /**
     * No fields of its own; all behaviour comes from NODE.
     */
    public RemoveImagesNodeFactory() {
        super(NODE);
    }

}
