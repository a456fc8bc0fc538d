/*
 * Provides the settings dialog for updating a monitor, with text fields for the organization and
 * monitor id or slug, a JSON editor for the body, and a combo box of response mappers. The dialog
 * keeps its own settings object. Loading fills that object from the stored settings and then
 * copies it into the widgets. Saving goes the other way: it copies the widgets into the object,
 * validates, and then writes it out.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitor;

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

/**
 * Each row of the options panel has three grid columns: a label anchored east, an empty spacer
 * label, and an input that takes all extra width.
 */
class UpdateAMonitorNodeDialog extends NodeDialogPane {

    private final UpdateAMonitorNodeSettings nodeSettings = new UpdateAMonitorNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField monitorIdOrSlug;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateAMonitorNodeDialog() {
        super();

        final var optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // This one constraints object is reused for every cell. Each row resets gridx, weightx,
        // fill and anchor before adding cells, so settings from the input column of the previous
        // row do not carry over to the next label.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Moving gridy forward starts the next row, and every field below follows the same
        // three-column pattern.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var monitorLabel = new LabelButton("Monitor Id or Slug:");
        panel.add(monitorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        monitorIdOrSlug = new JTextField(30);
        panel.add(monitorIdOrSlug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The body editor uses JSON syntax styling and code folding. It is wrapped in a scroll
        // pane with a 400 by 300 preferred size, so long bodies scroll instead of stretching the
        // dialog.
        final var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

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
        // The combo box holds the same ResponseMapper instances as MAPPERS. This lets
        // loadSettingsFrom select the object returned by getResponseMapper directly.
        resultFormat = new JComboBox<>(UpdateAMonitorNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
        nodeSettings.body(body.getTextArea().getText());
        // The selected item is cast to ResponseMapper, and only its identifier is stored, not the
        // mapper itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException keeps invalid
        // values from being applied.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
        body.getTextArea().setText(nodeSettings.body());
        // If the stored format matches no mapper, getResponseMapper throws here before the
        // remaining widget updates run.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
