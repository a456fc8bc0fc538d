/*
 * Swing dialog for updating a monitor within a project. One Options tab holds three identifier
 * text fields, a JSON editor for the request body and a drop-down of response mappers. A private
 * settings object acts as a staging area between the widgets and the stored settings.
 * loadSettingsFrom reads stored settings into that object and then into the widgets.
 * saveSettingsTo copies the widget contents back, validates them and only then writes them out.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitorforaproject;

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

class UpdateAMonitorForAProjectNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, overwritten on every load and every save.
     */
    private final UpdateAMonitorForAProjectNodeSettings nodeSettings = new UpdateAMonitorForAProjectNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField monitorIdOrSlug;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    UpdateAMonitorForAProjectNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a three-column grid with one row per setting: a right-aligned label in column 0, an
     * empty spacer label in column 1 and the input in column 2. Only the input column gets weightx
     * 1.0 and horizontal fill, so it takes all extra width when the dialog is resized.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is changed and reused for every component. GridBagLayout copies
        // the constraints when a component is added, so later changes do not affect earlier
        // components. For the same reason, each row resets gridx, weightx, fill and anchor before
        // placing its label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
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

        final var projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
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

        final var monitorLabel = new LabelButton("Monitor Id or Slug:");
        panel.add(monitorLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        monitorIdOrSlug = new JTextField(30);
        panel.add(monitorIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The JSON editor sits in a scroll pane with a preferred size of 400 by 300 pixels, which
        // keeps the row tall enough for multi-line bodies.
        final var bodyTextArea = new RSyntaxTextArea();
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

        // filler component for horizontal space
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the mapper objects themselves rather than their identifiers, and the
        // renderer decides how each one is shown.
        resultFormat = new JComboBox<>(UpdateAMonitorForAProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Hook run at the end of loadSettingsFrom to refresh widgets that depend on other values; no
     * widget here depends on another.
     */
    private void updateComponents() {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Every widget is copied into the settings object before validation, so validation sees
        // what the dialog currently shows. If validateSettings throws, nothing is written.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the selected mapper's identifier is stored.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
        body.getTextArea().setText(nodeSettings.body());
        // The lookup returns a mapper from the same MAPPERS array that filled the combo box, so
        // the selection matches one of its own items.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
