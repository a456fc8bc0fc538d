/*
 * Declares the Crop PDF node by building one static DefaultNode description and handing it to the
 * DefaultNodeFactory superclass. The node has a configuration input port, a result table and a
 * configuration output port that passes the input through for chaining. Its settings come from
 * CropPdfNodeParameters. Configure and execute are delegated to the shared static methods of
 * HttpRequestNodeModel, so this factory adds no behaviour of its own.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.croppdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Node factory for the "Crop PDF" node.
 *
 *
 * This operation takes an input PDF file and crops it according to the given coordinates. Input:PDF Output:PDF Type:SISO
 *
 * </p>
 */
public final class CropPdfNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords repeat
	 * the operation name and the HTTP method and path that CropPdfNodeParameters requests, so the
	 * node can be found by the endpoint it calls.
	 */
	private static final DefaultNode NODE = DefaultNode.create().name("Crop PDF").icon("../../node.png")
            .shortDescription("Crops a PDF document").fullDescription("This operation takes an input PDF file and crops it according to the given coordinates. Input:PDF Output:PDF Type:SISO\n").sinceVersion(5, 7, 0)
            .ports(portsConfigBuilder -> portsConfigBuilder
				.addInputPort("Configuration Input", "Configuration data.",
						ConfigPortObject.TYPE)
				.addOutputTable("Result",
						"Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output",
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
						ConfigPortObject.TYPE))
            .model(modelConfigBuilder -> modelConfigBuilder
                .parametersClass(CropPdfNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other).keywords("cropPdf", "POST /api/v1/general/crop");

    /**
     * Constructor.
     */
	public CropPdfNodeFactory() {
        // Passes the shared description to the superclass; nothing is set per instance.
        super(NODE);
    }
}
