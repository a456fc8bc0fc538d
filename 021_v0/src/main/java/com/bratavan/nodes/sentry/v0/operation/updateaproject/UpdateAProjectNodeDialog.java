/*
 * Builds the Swing options tab for the update-project node and moves values between its widgets
 * and an UpdateAProjectNodeSettings instance. On load, settings are read into nodeSettings and
 * then copied into the text fields, the JSON editor and the result-format combo. On save, the
 * widget values are copied back and validated, and only then written out. The panel is a
 * three-column grid with one setting per row.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaproject;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateAProjectNodeDialog extends NodeDialogPane {
    
    /**
     * Working copy used by both load and save; it buffers values between the widgets and the KNIME
     * settings objects.
     */
    private final UpdateAProjectNodeSettings nodeSettings = new UpdateAProjectNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateAProjectNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        // Each row follows the same pattern. Column 0 holds a right-aligned label, column 1 an
        // empty JLabel spacer, and column 2 the input with weightx 1.0 and horizontal fill, so
        // only the input widens with the dialog. The constraints object is reused, so gridx,
        // weightx, fill and anchor are reset at the start of every row, and gridy++ at the end
        // moves to the next row.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        c.gridy++;
        
    
        
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        c.gridy++;
        
    
        
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The body is edited in a syntax-highlighting text area with JSON style and code folding.
        // It is wrapped in a scroll pane with a 400 by 300 preferred size, and the body field
        // keeps that scroll pane, so reads and writes go through getTextArea().
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;
        
    
        
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the ResponseMapper objects from UpdateAProjectNodeSettings.MAPPERS, and
        // the custom renderer decides how each one is shown.
        resultFormat = new JComboBox<>(UpdateAProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        
    
        return panel;
    }
    
    
    
    private void updateComponents() {
    
    }
    
    
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values are pushed into nodeSettings first so that validateSettings checks exactly
        // what would be saved. A failure throws InvalidSettingsException and nothing reaches
        // settings. The selected mapper is stored by its identifier.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        nodeSettings.validateSettings();
        
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        body.getTextArea().setText(nodeSettings.body());
        // JComboBox selects the item equal to the given mapper. Because the combo is not editable,
        // a mapper that is not among its items leaves the selection unchanged.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    
        updateComponents();
    }
    
}
