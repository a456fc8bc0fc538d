package com.bratavan.nodes.openlegaldata.de.operation.lawbooksdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Law Books Delete" node.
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
 * Calls the operation <tt>api_law_books_delete</tt> at <tt>DELETE /api/law_books/&#123;id&#125;/</tt>.
 * </p>
 */
@SuppressWarnings("restriction")
public final class LawBooksDeleteNodeFactory extends DefaultNodeFactory {

    /**
     * Node definition.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Law Books Delete") //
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
            .model(model -> model.parametersClass(LawBooksDeleteNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"api_law_books_delete", "DELETE /api/law_books/{id}/"});

    /**
     * Creates a new node factory.
     */
    public LawBooksDeleteNodeFactory() {
        // NODE is built once, when the class loads, and every factory instance passes the same
        // definition to the superclass. Configure and execute both go to the shared
        // HttpRequestNodeModel, which works from LawBooksDeleteNodeParameters. The keyword
        // "api_law_books_delete" is the same operation id the parameters class uses to look up
        // extension mappers. If the id changes, change it in both places.
        super(NODE);
    }

}
