/*
 * Declares the Scanner Effect node by building one DefaultNode description and passing it to
 * DefaultNodeFactory. The ports are a configuration input, a result table and a configuration
 * output. Settings come from ScannerEffectNodeParameters. Configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.scannereffect;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ScannerEffectNodeFactory extends DefaultNodeFactory {
	/**
	 * This is built once when the class loads and reused by every factory instance. The keywords
	 * carry the HTTP method and the misc scanner-effect path, so a search by endpoint finds the
	 * node.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Scanner Effect")
			.icon("../../node.png")
			.shortDescription("Apply scanner effect to PDF")
			.fullDescription("""
					Applies various effects to simulate a scanned document, including rotation, noise, and edge softening. Input:PDF Output:PDF Type:SISO
					""")
			.sinceVersion(5, 7, 0)
			.ports(ports -> ports
					.addInputPort(
							"Configuration Input",
							"Configuration data.",
							ConfigPortObject.TYPE)
					.addOutputTable(
							"Result",
							"Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort(
							"Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(ScannerEffectNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[] {
					"scannerEffect",
					"POST /api/v1/misc/scanner-effect"
			});

	/**
	 * Has no arguments and no state of its own. It only hands the shared NODE to
	 * DefaultNodeFactory.
	 */
	public ScannerEffectNodeFactory() {
		super(NODE);
	}
}
