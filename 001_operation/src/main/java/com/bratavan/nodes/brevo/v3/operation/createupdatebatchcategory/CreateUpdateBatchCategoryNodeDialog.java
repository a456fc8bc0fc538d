/*
 * Builds the node's configuration dialog: one Options tab with a JSON editor for the request body
 * and a combo box that picks how the response becomes a table. Values pass through a private
 * settings object. loadSettingsFrom fills that object from stored settings and pushes its fields
 * into the two components. saveSettingsTo reads the components back into it, validates it and
 * writes it out. The constructor builds the components, so both load and save rely on
 * createOptionsPanel having set the body and resultFormat fields first.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatebatchcategory;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CreateUpdateBatchCategory" Node.
 * Create or Update categories in a single call
 *
 */
class CreateUpdateBatchCategoryNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side copy of the settings, separate from the model's; the two meet only through the
     * NodeSettings objects passed to load and save.
     */
    private final CreateUpdateBatchCategoryNodeSettings nodeSettings =
            new CreateUpdateBatchCategoryNodeSettings();

    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    CreateUpdateBatchCategoryNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Creates UI components
     *
     * @return UI Panel
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding. Each row has three columns: a right-aligned label, an empty
        // spacer label, and a field that takes all extra width.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        ////////////
        //
        // Body
        //
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label = new LabelButton("Body:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle("text/json");
        textArea.setAntiAliasingEnabled(true);
        // The scroll pane is kept rather than the text area; load and save reach the text through
        // getTextArea().
        this.body = new RTextScrollPane(textArea);
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);

        ////////////
        //
        // Result Format
        //
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // With a non-empty array the first mapper starts selected, so the cast in saveSettingsTo
        // receives a mapper rather than null.
        this.resultFormat = new JComboBox<>(CreateUpdateBatchCategoryNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        ////////////
        //
        // End
        //
        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Component values are copied into nodeSettings before validation; if validateSettings
        // throws, nothing is written to settings.
        nodeSettings.body(this.body.getTextArea().getText());
        nodeSettings.resultFormat(
            ((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException {
        // getResponseMapper throws NoSuchElementException when the stored result format matches no
        // entry in MAPPERS, so loading stops before updateComponents runs.
        nodeSettings.loadSettingsFrom(settings);
        this.body.getTextArea()
            .setText(nodeSettings.body());
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
