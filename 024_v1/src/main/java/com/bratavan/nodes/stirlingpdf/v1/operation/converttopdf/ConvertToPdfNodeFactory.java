package com.bratavan.nodes.stirlingpdf.v1.operation.converttopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Convert images to a PDF file
 * This endpoint converts one or more images to a PDF file. Users can specify whether to stretch the images to fit the PDF page, and whether to automatically rotate the images. Input:Image Output:PDF Type:MISO
 * <br><br>Endpoint: POST /api/v1/convert/img/pdf
 * @see ConvertToPdfNodeParameters
 */
public final class ConvertToPdfNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared. Same three ports as the other request nodes: configuration in, result
     * table, and configuration passed through unchanged. Configure and execute delegate to
     * HttpRequestNodeModel using ConvertToPdfNodeParameters. The keywords match the operation id
     * and the endpoint.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Convert to PDF")
        .icon("../../node.png")
        .shortDescription("""
            Convert images to a PDF file""")
        .fullDescription("""
            This endpoint converts one or more images to a PDF file. Users can specify whether to stretch the images to fit the PDF page, and whether to automatically rotate the images. Input:Image Output:PDF Type:MISO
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
            .parametersClass(ConvertToPdfNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(
            "convertToPdf",
            "POST /api/v1/convert/img/pdf"
        );

	/** Default constructor. */
	public ConvertToPdfNodeFactory() {
		// Every instance hands over the same static NODE.
		super(NODE);
	}

}
