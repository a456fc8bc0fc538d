/*
 * Declares the KNIME node for browsing and searching journal categories, as one static DefaultNode
 * definition handed to the superclass. Its settings come from SearchCategoriesNodeParameters,
 * which maps the optional query, edition, year, page and limit settings onto the request.
 * Configure and execute are delegated to the same static HttpRequestNodeModel methods used by the
 * other operation nodes, so this class only describes the node and its ports.
 */
package com.bratavan.nodes.library.wosjournal.operation.searchcategories;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Public with a no-argument constructor so the framework can instantiate it. It differs from the
 * last-updated factory only in name, texts, parameter class and keywords.
 */
public final class SearchCategoriesNodeFactory extends DefaultNodeFactory {

	/**
	 * The full description is HTML inside a text block. Its leading \t\t\t escapes place tabs
	 * before the first paragraph, and these survive because escape sequences are translated after
	 * the text block's incidental indentation is stripped.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Search Categories") //
					.icon("../../node.png") //
	                .shortDescription("Search and filter across the journal categories\n") //
	                .fullDescription("""
			\t\t\t<p>The endpoint allows to search, filter, or browse across the Categories content.</p>
			<p>The endpoint doesn't require any parameter to return results, although only main information for the first ten records sorted alphabetically will be retrieved.</p>
			<p>To get comprehensive results, a set of parameters could be applied:</p>
			<ul>
			<li><tt>q</tt>: Category name</li>
			<li><tt>edition</tt>: filter by category edition</li>
			<li><tt>jcrYear</tt>: filter by Category Report Year (since 203)</li>
			<li><tt>limit</tt>: set the limit of records on the page (1-50)</li>
			<li><tt>page</tt>: set the result page</li>
			</ul>
			<p>By default, all the responses are sorted alphabetically, only in case of search the results will be sorted by relevance.</p>
			<p>The response contains:</p>
			<ul>
			<li>Main information about the number of records found, page and limit</li>
			<li>Category unique ID (based on category code and edition)</li>
			<li>API Link to Category record</li>
			<li>Category title</li>
			<li>Search matches with the found phrase <i><b>&lt;em&gt;</b></i> <i>highlighted</i> <i><b>&lt;/em&gt;</b></i> - only if parameter <tt>q</tt> is requested</li>
			<li>Edition information - only if the parameter <tt>edition</tt> is requested</li>
			<li>Link to the Category Report - only if parameter <tt>jcrYear</tt> is requested</li>
			</ul>
			""") //
	                .sinceVersion(5, 12, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", //
									"Configuration data.", //
									ConfigPortObject.TYPE) //
							.addOutputTable("Result", //
							"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output", //
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
									ConfigPortObject.TYPE)) //
	                .model(model -> model.parametersClass(SearchCategoriesNodeParameters.class) //
			                .configure(HttpRequestNodeModel::configure) //
			                .execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("searchCategories", "GET /categories");

    /**
     * Constructor.
     */
    public SearchCategoriesNodeFactory() {
        // Hands the shared NODE definition to the superclass; the factory holds no state of its
        // own.
        super(NODE);
    }
}
