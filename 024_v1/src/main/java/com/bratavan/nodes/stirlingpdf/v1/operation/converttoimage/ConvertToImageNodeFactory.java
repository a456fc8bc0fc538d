package com.bratavan.nodes.stirlingpdf.v1.operation.converttoimage;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Convert PDF to image(s)
 * This endpoint converts a PDF file to image(s) with the specified image format, color type, and DPI. Users can choose to get a single image or multiple images.  Input:PDF Output:Image Type:SI-Conditional
 * <br><br>Endpoint: POST /api/v1/convert/pdf/img
 * Optional fields for this node:
 * <ul>
 * <li>Include Annotations
 * </ul>
 * @see ConvertToImageNodeParameters
 */
public final class ConvertToImageNodeFactory extends DefaultNodeFactory {

    /**
     * The node definition is built once and shared by every factory instance. Ports: a
     * configuration input, a result table, and the same configuration passed through unchanged so
     * nodes can be chained. Configure and execute both go to HttpRequestNodeModel, which reads the
     * request from ConvertToImageNodeParameters. The keywords let the node be found by its
     * operation id or its endpoint.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Convert to Image")
        .icon("../../node.png")
        .shortDescription("""
            Convert PDF to image(s)""")
        .fullDescription("""
            This endpoint converts a PDF file to image(s) with the specified image format, color type, and DPI. Users can choose to get a single image or multiple images.  Input:PDF Output:Image Type:SI-Conditional
            """)
            .sinceVersion(5, 7, 0)
        .ports(ports -> ports //
            .addInputPort(//
                "Configuration Input", //
                "Configuration data.", //
                ConfigPortObject.TYPE//
                )
            .addOutputTable("Result", //
                "Result of the request depending on the selected <b>Result Format</b>." //
                )
            .addOutputPort(//
                "Configuration Output", //
                "Configuration data (this is the same as the input port; it is provided as passthrough for "
                    + "sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE//
                ))
        .model(model -> model
            .parametersClass(ConvertToImageNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(
            "convertToImage",
            "POST /api/v1/convert/pdf/img"
        );

	/** Default constructor. */
	public ConvertToImageNodeFactory() {
		// Every instance hands over the same static NODE.
		super(NODE);
	}

}
