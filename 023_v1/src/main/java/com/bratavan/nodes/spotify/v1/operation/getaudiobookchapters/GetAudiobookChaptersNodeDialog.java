/*
 * Provides the Swing options dialog for the audiobook-chapters request. It edits the Id, the
 * optional Market, Limit and Offset parameters, and the result format. The dialog keeps one
 * settings object as a staging area. loadSettingsFrom copies stored values into the widgets and
 * then syncs their enabled state. saveSettingsTo copies the widgets back, validates, and writes
 * the values out. Each optional parameter has a checkbox; its editor is enabled only while that
 * box is ticked, and the label next to it toggles the same box.
 */
package com.bratavan.nodes.spotify.v1.operation.getaudiobookchapters;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Widget fields are assigned once in createOptionsPanel during construction, so they exist before
 * the framework calls loadSettingsFrom or saveSettingsTo.
 */
class GetAudiobookChaptersNodeDialog extends NodeDialogPane {

    private final GetAudiobookChaptersNodeSettings nodeSettings;
    private JTextField id;
    private JTextField market;
    private JCheckBox marketEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetAudiobookChaptersNodeDialog() {
        nodeSettings = new GetAudiobookChaptersNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a three-column grid with one row per setting, advancing gridy for each row. Column 0
     * holds a right-aligned label, column 1 holds a checkbox or a placeholder, and column 2 holds
     * the editor. Only column 2 gets weightx 1 and horizontal fill, so extra width goes to the
     * editors.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills column 1 in rows without an enable checkbox, so the Id editor lines
        // up with the editors in the checkbox rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. setSelected does not fire the checkbox's own
        // ActionEvent, so updateComponents must be called here explicitly.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The Limit spinner is bounded by the settings constants: default 20, range 1 to 50, step
        // 1.
        limit = new JSpinner(
                new SpinnerNumberModel(GetAudiobookChaptersNodeSettings.LIMIT_DEFAULT_VALUE,
                        GetAudiobookChaptersNodeSettings.LIMIT_MINIMUM_VALUE,
                        GetAudiobookChaptersNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The Offset minimum and maximum constants are null, which SpinnerNumberModel treats as no
        // bound, so only the step of 1 constrains this spinner.
        offset = new JSpinner(
                new SpinnerNumberModel(GetAudiobookChaptersNodeSettings.OFFSET_DEFAULT_VALUE,
                        GetAudiobookChaptersNodeSettings.OFFSET_MINIMUM_VALUE,
                        GetAudiobookChaptersNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);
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
        // The combo box lists the same mapper instances as MAPPERS. Because of this,
        // loadSettingsFrom can select the object returned by getResponseMapper directly.
        resultFormat = new JComboBox<>(GetAudiobookChaptersNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Only the editors' enabled state changes here. Disabled fields keep their values, and those
     * values are still saved; the model skips the matching query parameter based on the saved
     * enabled flag.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied whether or not their checkbox is ticked, so a value typed earlier
        // survives when its parameter is switched off and on again.
        nodeSettings.id(id.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // Only the mapper's identifier string is stored; getResponseMapper turns it back into a
        // mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing. For example, with an empty Id an
        // InvalidSettingsException reaches the caller and saveSettingsTo on the settings object is
        // never reached.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults inside the settings class, so loading an unsaved
        // node still fills every widget.
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches none
        // of the MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The checkboxes were set programmatically, which fires no action listeners, so the
        // editors' enabled state has to be synced here.
        updateComponents();
    }
}
