/*
 * Declares the Laws Citing Laws node for KNIME. A single static node description wires three ports
 * to LawsCitingLawsNodeParameters: a configuration input, a result table and a pass-through
 * configuration output. Configure and execute are handed to the shared HttpRequestNodeModel, which
 * works from those parameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscitinglaws;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class of the <em>Laws Citing Laws</em> node.
 * Result is mapped to a Standard table using JOLT.
 */
public final class LawsCitingLawsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords hold both
	 * the operation id and the HTTP method with its path, so the node can be found by either.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Laws Citing Laws") //
			.icon("../../node.png") //
			.shortDescription("Laws whose body cites this law section.") //
			.fullDescription("""
			\t\t\tReturns paginated summary records (<tt>LawListSerializer</tt>) —
			<tt>content</tt> is omitted; fetch <tt>/api/laws/&lt;id&gt;/</tt> if the full
			body of a citing law is needed.
			""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(LawsCitingLawsNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] {
					"api_laws_citing_laws",
					"GET /api/laws/{id}/citing_laws/"
			});

	/**
	 * Passes the shared description to DefaultNodeFactory; the factory keeps no state of its own.
	 */
	public LawsCitingLawsNodeFactory() {
		super(NODE);
	}
}
