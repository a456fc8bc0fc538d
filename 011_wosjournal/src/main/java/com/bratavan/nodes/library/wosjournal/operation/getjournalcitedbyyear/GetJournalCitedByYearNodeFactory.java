package com.bratavan.nodes.library.wosjournal.operation.getjournalcitedbyyear;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory of the "Get Journal Cited by Year" node, which requests the journals
 * citing a journal in a JCR year.
 */
@SuppressWarnings("restriction")
public final class GetJournalCitedByYearNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once and shared like the other operation factories. Only the name, descriptions,
	 * parameters class and keywords differ. The keywords carry the operation id and the route with
	 * both placeholders, so a search for either finds the node. The handlers are the common
	 * HttpRequestNodeModel ones, so request details come entirely from
	 * GetJournalCitedByYearNodeParameters.
	 */
	private static final DefaultNode NODE =

			// DefaultNode.create() creates a new node factory builder.
			DefaultNode.create()

					// Set the name of the node
					.name("Get Journal Cited by Year")

					// Set the path to the icon of the node
					.icon("../../node.png")

					// A short one-line description of what this node does.
					.shortDescription("Get journals that cite the journal for the JCR year\n")

					// A full description of the node in HTML
					.fullDescription("""
							\t\t\t<p>Cited Journal data show how many citations a journal received in the JCR year. Cited journal data is relevant when analyzing metrics such as the Journal Impact Factor and Market Share.</p>
							<p>The response contains:</p>
							<ul>
							<li>Citing <b>Journal</b> with the link to WoS Journal API entity</li>
							<li><b>Cited Year (all)</b>:  The total number of citations from the citing journal. This total includes the number shown under each year and the number in the Rest column.</li>
							<li><b>Cited Year (10 years interval)</b>: Publication year of the cited articles.</li>
							<li><b>Cited Year (rest)</b>: All publication years of cited articles prior to the 10-year period defined by the table. For example, if the cited years shown are 2017-2008, the Rest column will show the number of citations from the citing journal in 2017 to articles published in the cited journal in 2007 and any earlier year.</li>
							</ul>
							<p>Please see the detailed infomration in the <a href="http://jcr.help.clarivate.com/Content/cited-journal-data.htm">JCR Help page</a></p>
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

					.model(model -> model.parametersClass(GetJournalCitedByYearNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute))

					.nodeType(NodeFactory.NodeType.Other)

					.keywords("getJournalCitedByYear", "GET /journals/{id}/cited/year/{year}");

	/**
	 * Constructor.
	 */
	public GetJournalCitedByYearNodeFactory() {
		// Every instance passes the same prebuilt description to the base class, so edits belong
		// in NODE.
		super(NODE);
	}
}
