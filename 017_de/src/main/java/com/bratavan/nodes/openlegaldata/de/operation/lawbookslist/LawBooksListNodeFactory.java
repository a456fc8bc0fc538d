package com.bratavan.nodes.openlegaldata.de.operation.lawbookslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Law Books List" node.
 * <p>
 * ViewSet for law books (e.g. BGB, StGB, GG).
 * </p>
 * <p>
 * Lists, retrieves, creates, and updates law books. Each book can have
 * multiple revisions identified by <tt>revision_date</tt>; the most recent is
 * marked <tt>latest=True</tt>. Filter by <tt>slug</tt>, <tt>code</tt>, <tt>latest</tt>, or <tt>revision_date</tt>.
 * Write operations require authentication.
 * </p>
 * <p>
 * Calls the operation <tt>api_law_books_list</tt> at <tt>GET /api/law_books/</tt>.
 * </p>
 */
@SuppressWarnings("restriction")
public final class LawBooksListNodeFactory extends DefaultNodeFactory {

    /**
     * Node definition.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Law Books List") //
            .icon("../../node.png") //
            .shortDescription("ViewSet for law books (e.g. BGB, StGB, GG).") //
            .fullDescription("""
                    			Lists, retrieves, creates, and updates law books. Each book can have
                    multiple revisions identified by <tt>revision_date</tt>; the most recent is
                    marked <tt>latest=True</tt>. Filter by <tt>slug</tt>, <tt>code</tt>, <tt>latest</tt>, or <tt>revision_date</tt>.
                    Write operations require authentication.
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(LawBooksListNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"api_law_books_list", "GET /api/law_books/"});

    /**
     * Creates a new node factory.
     */
    public LawBooksListNodeFactory() {
        // NODE is built once, when the class loads, and shared by all factory instances. The
        // operation id in the keywords, "api_law_books_list", is the one the parameters class uses
        // to collect extension mappers, so the two must stay equal.
        super(NODE);
    }

}
