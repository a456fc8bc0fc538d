/*
 * Presents one Options tab that edits a VisualizeEquipmentNodeSettings object through four grid
 * rows: content type and accept combo boxes, each switched on by a checkbox, a body text field,
 * and a combo of response mappers. The constructor builds every widget, so all of them exist
 * before loadSettingsFrom or saveSettingsTo touches them. Loading copies the stored values into
 * the widgets and then calls updateComponents, so each combo's enabled state matches its checkbox.
 * Saving copies the widget state back into the same settings object, validates it and writes it
 * out.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeequipment;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog for the <em>Visualize Equipment</em> node.
 *
 */
class VisualizeEquipmentNodeDialog extends NodeDialogPane {

    /**
     * Node settings.
     */
    private final VisualizeEquipmentNodeSettings nodeSettings = new VisualizeEquipmentNodeSettings();

    /**
     * The combo box for editing the settings value "Content Type".
     */
    private JComboBox<String> contentType;

    /**
     * The checkbox for editing the settings value "Content Type".
     */
    private JCheckBox contentTypeEnabled;

    /**
     * The combo box for editing the settings value "Accept".
     */
    private JComboBox<String> accept;

    /**
     * The checkbox for editing the settings value "Accept".
     */
    private JCheckBox acceptEnabled;

    /**
     * The text field for editing the settings value "Body".
     */
    private JTextField body;

    /**
     * The combo box for editing the settings value "Result Format".
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Constructor.
     */
    VisualizeEquipmentNodeDialog() {
        super();
        // The tab is built during construction because the load and save methods use the widget
        // fields without null checks.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Creates the panel for the option settings.
     *
     * @return A new {@link JPanel} object.
     */
    private Component createOptionsPanel() {

        // Rows use three columns: a label button in column 0, an enabling checkbox or an empty
        // placeholder in column 1, and the editor in column 2. Only the editor gets weightx 1, so
        // it takes all extra width.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor. Without the reset, the previous cell's stretch or alignment would carry over
        // into the label.
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        final LabelButton contentTypeLabel = new LabelButton("Content Type:");
        panel.add(contentTypeLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        contentTypeEnabled = new JCheckBox();
        contentTypeEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. setSelected does not fire the checkbox's action
        // listener, so updateComponents is called here explicitly.
        contentTypeLabel.addActionListener(e -> {
            contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(contentTypeEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentType = new JComboBox<>(VisualizeEquipmentNodeSettings.CONTENT_TYPE_VALUES);
        panel.add(contentType, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        final LabelButton acceptLabel = new LabelButton("Accept:");
        panel.add(acceptLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        acceptEnabled = new JCheckBox();
        acceptEnabled.addActionListener(e -> updateComponents());
        acceptLabel.addActionListener(e -> {
            acceptEnabled.setSelected(!acceptEnabled.isSelected());
            updateComponents();
        });
        panel.add(acceptEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        accept = new JComboBox<>(VisualizeEquipmentNodeSettings.ACCEPT_VALUES);
        panel.add(accept, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        // The body row has no enabling checkbox, so an empty label fills column 1 and keeps the
        // text field in column 2 under the combos.
        panel.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        panel.add(body, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Unlike the other combos, this one holds ResponseMapper objects, and only the selected
        // mapper's identifier is stored in the settings.
        resultFormat = new JComboBox<>(VisualizeEquipmentNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, gbc);

        gbc.gridy++;

        return panel;
    }

    /**
     * Update GUI component based on the settings.
     */
    private void updateComponents() {
        // enable/disable components based on user selection
        contentType.setEnabled(contentTypeEnabled.isSelected());
        // Only the enabled state changes. A disabled combo keeps its selection, and saveSettingsTo
        // stores that value together with the unchecked flag.
        accept.setEnabled(acceptEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values go into the shared nodeSettings first. If validateSettings then rejects a
        // null or empty result format, its exception ends the method before anything reaches the
        // settings object.
        nodeSettings.contentType((String) contentType.getSelectedItem());
        nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
        nodeSettings.accept((String) accept.getSelectedItem());
        nodeSettings.acceptEnabled(acceptEnabled.isSelected());
        nodeSettings.body(body.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // On a non-editable JComboBox, setSelectedItem ignores a value that is not in the list, so
        // an unknown stored content type leaves the current selection in place.
        contentType.setSelectedItem(nodeSettings.contentType());
        contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
        accept.setSelectedItem(nodeSettings.accept());
        acceptEnabled.setSelected(nodeSettings.acceptEnabled());
        body.setText(nodeSettings.body());
        // getResponseMapper looks up the mapper by identifier; when no entry in MAPPERS matches,
        // orElseThrow throws NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The setSelected calls above do not fire the checkboxes' action listeners, so without
        // this call the combos would keep their old enabled state.
        updateComponents();
    }

}
