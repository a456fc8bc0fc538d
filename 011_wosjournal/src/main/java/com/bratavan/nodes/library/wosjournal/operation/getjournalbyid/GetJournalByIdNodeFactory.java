package com.bratavan.nodes.library.wosjournal.operation.getjournalbyid;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory of the "Get Journal by ID" node, which requests a single journal
 * entity by its identifier.
 */
@SuppressWarnings("restriction")
public final class GetJournalByIdNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The configure and
	 * execute steps are the common HttpRequestNodeModel handlers, so everything specific to this
	 * endpoint comes from the parameters class. The keywords carry both the operation id and the
	 * HTTP route, so the node can be found by either.
	 */
	private static final DefaultNode NODE =

			// DefaultNode.create() creates a new node factory builder.
			DefaultNode.create()

					// Set the name of the node
					.name("Get Journal by ID")

					// Set the path to the icon of the node
					.icon("../../node.png")

					// A short one-line description of what this node does.
					.shortDescription("Get journal by id\n")

					// A full description of the node in HTML
					.fullDescription("""
							\t\t\t<p>A journal entity contains:</p>
							<ul>
							<li>basic bibliographic information about the journal, including publisher, ISSN and e-ISSN (where available), open access status, language, frequency of publication, and Web of Science categorization.</li>
							<li>links to the multi-year Journal Citation Report data, starting from 1997.</li>
							</ul>
							<p>For more information about Journal inclusion in the index, please visit <a href="http://jcr.help.clarivate.com/Content/scope-notes.htm">this page</a></p>
							""")

					// Sets the version this node was added
					.sinceVersion(5, 12, 0)

					// Defines the input and output ports of this node.
					.ports(ports -> ports

							.addInputPort("Configuration Input",
									"Configuration data.", ConfigPortObject.TYPE)

							.addOutputTable("Result", """
									Result of the request depending on the selected <b>Result Format</b>.""")

							.addOutputPort(
									"Configuration Output",
									"Configuration data "
											+ "(this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE))

					.model(model -> model.parametersClass(GetJournalByIdNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute))

					.nodeType(NodeFactory.NodeType.Other)

					.keywords("getJournalById", "GET /journals/{id}");

	/**
	 * Constructor.
	 */
	public GetJournalByIdNodeFactory() {
		// Every instance passes the same prebuilt description to the base class, so changes to the
		// node belong in NODE.
		super(NODE);
	}
}
