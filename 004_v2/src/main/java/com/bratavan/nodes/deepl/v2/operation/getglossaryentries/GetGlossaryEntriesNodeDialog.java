/*
 * Builds the configuration dialog for the glossary-entries request. It has one Options tab with
 * three rows on a three-column GridBagLayout: label, optional checkbox, input. loadSettingsFrom
 * fills the controls from a private settings object and then syncs the enabled state of the
 * controls. saveSettingsTo copies the controls back into that object, validates it and writes it
 * out, so an empty glossary ID blocks saving. The Accept checkbox and its label both toggle,
 * through updateComponents, whether the Accept combo box can be edited.
 */
package com.bratavan.nodes.deepl.v2.operation.getglossaryentries;

import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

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

class GetGlossaryEntriesNodeDialog extends NodeDialogPane {

    /**
     * This instance is the dialog's own and is separate from the one the node model creates, so
     * the two exchange values only through the saved settings.
     */
    private final GetGlossaryEntriesNodeSettings nodeSettings =
            new GetGlossaryEntriesNodeSettings();

    private JTextField glossaryId;
    private JComboBox<String> accept;
    private JCheckBox acceptEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetGlossaryEntriesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. Each row resets gridx, weightx, fill
        // and anchor before placing its label, because the values set for the previous row's input
        // cell would otherwise carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Row 1
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton glossaryLabel = new LabelButton("Glossary ID:");
        panel.add(glossaryLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column, so the text field lines up with the combo
        // boxes in rows that do have a checkbox there.
        panel.add(new JLabel(""), c); // spacer

        c.gridx += 1;
        // Only the input column gets horizontal weight, so extra dialog width goes to the inputs
        // while the labels keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        glossaryId = new JTextField(30);
        panel.add(glossaryId, c);

        // Row 2
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton acceptLabel = new LabelButton("Accept:");
        panel.add(acceptLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;

        acceptEnabled = new JCheckBox();
        acceptEnabled.addActionListener((e) -> this.updateComponents());
        // Clicking the label flips the checkbox by hand. setSelected does not fire the checkbox's
        // action listeners, so updateComponents must be called here as well.
        acceptLabel.addActionListener(e -> {
            acceptEnabled.setSelected(!acceptEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(acceptEnabled, c);

        c.gridx += 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        accept = new JComboBox<>(GetGlossaryEntriesNodeSettings.ACCEPT_VALUES);
        panel.add(accept, c);

        // Row 3
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // spacer

        c.gridx += 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        resultFormat = new JComboBox<>(GetGlossaryEntriesNodeSettings.MAPPERS);
        // The combo box holds mapper objects rather than strings, so a dedicated renderer is set
        // to draw them in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        // Row 4
        c.gridy += 1;

        return panel;
    }

    /**
     * Enables the Accept combo box only while its checkbox is ticked. The chosen value is still
     * saved while the box is disabled.
     */
    private void updateComponents() {

        this.accept.setEnabled(this.acceptEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {

        // Every control is copied into the settings object before validation, so the checks see
        // what is on screen. If validateSettings throws, for example for an empty glossary ID,
        // nothing is written.
        this.nodeSettings.glossaryId(this.glossaryId.getText());
        this.nodeSettings.accept((String) this.accept.getSelectedItem());
        this.nodeSettings.acceptEnabled(this.acceptEnabled.isSelected());
        // The combo box holds mapper objects, but only the selected mapper's identifier string is
        // stored.
        this.nodeSettings.resultFormat(
                ((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {

        this.nodeSettings.loadSettingsFrom(settings);

        this.glossaryId.setText(this.nodeSettings.glossaryId());
        this.accept.setSelectedItem(this.nodeSettings.accept());
        this.acceptEnabled.setSelected(this.nodeSettings.acceptEnabled());
        // getResponseMapper returns one of the same MAPPERS instances the combo box was built
        // from, so the stored identifier selects the matching entry.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // This call must follow the checkbox restore, since setSelected does not trigger the
        // listener that enables or disables the combo box.
        this.updateComponents();
    }
}
