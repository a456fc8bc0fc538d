/*
 * Declares the Decompress PDF node through one static DefaultNode description passed to
 * DefaultNodeFactory. It has the same three ports as the other operation nodes: a configuration
 * input, a result table and a configuration passthrough output. Its settings come from
 * DecompressPdfNodeParameters, and configure and execute are delegated to the shared static
 * methods of HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.decompresspdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Node factory for the "Decompress PDF" node.
 *
 *
 * Fully decompresses all PDF streams including text content
 *
 * </p>
 */
public final class DecompressPdfNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once at class load and shared by every factory instance. The keywords name the
	 * operation and the POST path to the misc decompress endpoint requested by the parameters
	 * class.
	 */
	private static final DefaultNode NODE = DefaultNode.create().name("Decompress PDF").icon("../../node.png")
            .shortDescription("Decompress PDF streams").fullDescription("Fully decompresses all PDF streams including text content\n").sinceVersion(5, 7, 0)
            .ports(portsConfigBuilder -> portsConfigBuilder
				.addInputPort("Configuration Input", "Configuration data.",
						ConfigPortObject.TYPE)
				.addOutputTable("Result",
						"Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output",
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
						ConfigPortObject.TYPE))
            .model(modelConfigBuilder -> modelConfigBuilder
                .parametersClass(DecompressPdfNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other).keywords("decompressPdf", "POST /api/v1/misc/decompress-pdf");

    /**
     * Constructor.
     */
	public DecompressPdfNodeFactory() {
        // Hands the shared description to the superclass unchanged.
        super(NODE);
    }
}
