/*
 * Builds the node's configuration dialog: one "Options" tab with a spinner for the template id, a
 * JSON editor for the request body, and a combo box that picks how the HTTP response becomes a
 * table. loadSettingsFrom copies stored settings into the shared SendTestTemplateNodeSettings
 * instance and then into the widgets. saveSettingsTo goes the other way: it reads the widgets into
 * that same instance, validates it, and only then writes it out. The settings object is the only
 * state the two directions share.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtesttemplate;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SendTestTemplateNodeDialog extends NodeDialogPane {

    /**
     * Reused across every load and save. Each save overwrites all three fields from the widgets,
     * so no value from an earlier load survives a save.
     */
    private final SendTestTemplateNodeSettings nodeSettings;
    private JSpinner templateId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    @SuppressWarnings("unchecked")
    SendTestTemplateNodeDialog() {
        this.nodeSettings = new SendTestTemplateNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row is three grid cells: a right-aligned label in column 0, an empty JLabel spacer in
     * column 1, and the editor in column 2. Only the editor gets weightx 1.0, so it alone
     * stretches when the dialog widens.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0; // Label should take minimum horizontal space
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton templateIdLabel = new LabelButton("Template Id:");
        panel.add(templateIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0; // Component should take free horizontal space
        c.fill = GridBagConstraints.HORIZONTAL;
        // Minimum and maximum come from the settings class, where both are null.
        // SpinnerNumberModel reads null as no bound, so any int can be entered, in steps of 1.
        templateId = new JSpinner(new SpinnerNumberModel(
                SendTestTemplateNodeSettings.TEMPLATE_ID_DEFAULT_VALUE,
                SendTestTemplateNodeSettings.TEMPLATE_ID_MINIMUM_VALUE,
                SendTestTemplateNodeSettings.TEMPLATE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(templateId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0; // Label should take minimum horizontal space
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0; // Component should take free horizontal space
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        // The field keeps the scroll pane, not the text area, so load and save reach the text
        // through getTextArea().
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0; // Label should take minimum horizontal space
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0; // Component should take free horizontal space
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the MAPPERS objects themselves. setSelectedItem in loadSettingsFrom
        // therefore selects the element that getResponseMapper returns from that same array.
        resultFormat = new JComboBox<>(SendTestTemplateNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * If validation throws, nothing is written to settings and the dialog's save is rejected. The
     * Integer cast relies on the spinner model having been built with Integer values.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Save values from components to settings objects
        nodeSettings.templateId(((Integer)templateId.getValue()).intValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem())
                .identifier());
        // Validate settings
        nodeSettings.validateSettings();
        // Save settings objects to the node settings argument
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * getResponseMapper throws when the stored result format matches no mapper identifier, so a
     * bad stored value fails here before any widget is changed after the template id and body.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Load settings from the node settings argument
        nodeSettings.loadSettingsFrom(settings);
        // Apply changes to the components
        templateId.setValue(nodeSettings.templateId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
