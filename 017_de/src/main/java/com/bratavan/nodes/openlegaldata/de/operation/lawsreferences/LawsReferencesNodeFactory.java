/*
 * Defines the Laws References node, which fetches the laws and cases cited by one law. Like the
 * other operation nodes, it uses a single static DefaultNode descriptor with one configuration
 * input, a result table and a configuration passthrough output. Configure and execute go to
 * HttpRequestNodeModel, with settings taken from LawsReferencesNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsreferences;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * 
* <p>
* Node factory of the Laws References node.
* </p>
*/
@SuppressWarnings("restriction")
public final class LawsReferencesNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once at class load and shared by all instances. The keyword "api_laws_references" is
	 * the same operation id the parameters class uses to look up extension mappers.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Laws References")
			.icon("../../node.png")
			.shortDescription(
					"Forward references emitted by this law (laws + cases it cites).")
			.fullDescription(
					"""
			Most laws cite only other laws (intra-book <tt>§ N</tt>
cross-references); case citations from a law are rare but
structurally supported.
""")
			.sinceVersion(5, 9, 0)
			.ports(
					ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result", "Result of the request depending on the selected <b>"
									+ "Result Format</b>.")
							.addOutputPort("Configuration Output",
									"""
									Configuration data (this is the same as the \
									input port; it is provided as passthrough for sequentially chaining nodes to \
									declutter your workflow connections).""", ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(LawsReferencesNodeParameters.class)
					.configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
			.nodeType(NodeType.Other).keywords("api_laws_references", "GET /api/laws/{id}/references/");

	/**
	 * Passes the shared descriptor to the superclass; there is no per-instance state.
	 */
	public LawsReferencesNodeFactory() {
		super(NODE);
	}

}
