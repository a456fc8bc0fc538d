/*
 * Builds the node's single "Options" tab, with a JSON editor for the request body and a combo box
 * for choosing how the response is turned into a table. The dialog keeps its own settings object
 * as a staging area. On load, stored settings are read into it and copied into the widgets. On
 * save, widget values are copied back, validated, and only then written out, so a failed check
 * stops the save.
 */
package com.bratavan.nodes.brevo.v3.operation.updatebatchcontacts;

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
 * <code>NodeDialog</code> for the "UpdateBatchContacts" Node.
 * 
 *
 */
class UpdateBatchContactsNodeDialog extends NodeDialogPane {

    /**
     * Private copy, separate from the model's; the two only exchange values through the
     * NodeSettings passed to load and save.
     */
    private final UpdateBatchContactsNodeSettings nodeSettings;
    /**
     * Set inside createOptionsPanel, which the constructor calls, so it is non-null before any
     * load or save.
     */
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the "UpdateBatchContacts" Node.
     */
    UpdateBatchContactsNodeDialog() {
        nodeSettings = new UpdateBatchContactsNodeSettings();

        // The panel must be built before loadSettingsFrom runs, because that method writes
        // straight into the body and resultFormat fields.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows on one GridBagConstraints: a right-aligned label, an empty spacer label,
     * then the input, which takes all extra width (weightx 1). The constraints are reset to no
     * fill and east anchor before each row's label, so labels never stretch.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton bodyLabel = new LabelButton("Body:");
            panel.add(bodyLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Code folding and JSON syntax styling make the nested body JSON easier to edit; the
            // text itself is not parsed here.
            final RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle("text/json");
            textArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(textArea);
            // Fixed preferred size of 400 by 300 keeps the editor readable inside the scroll pane.
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton resultFormatLabel = new LabelButton("Result Format:");
            panel.add(resultFormatLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Lists the same MAPPERS array the settings use, so every selectable item has an
            // identifier that getResponseMapper can resolve.
            resultFormat = new JComboBox<>(UpdateBatchContactsNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        return panel;
    }

    private void updateComponents() {
        //empty
        
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Body text is copied as typed, with no JSON check.
        nodeSettings.body(body.getTextArea().getText());
        // The cast relies on the combo box holding only ResponseMapper items; the mapper's
        // identifier, not the object, is what gets stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validation runs before writing, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        body.getTextArea().setText(nodeSettings.body());
        // Selects the mapper object whose identifier matches the stored one; getResponseMapper
        // throws if no mapper has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
