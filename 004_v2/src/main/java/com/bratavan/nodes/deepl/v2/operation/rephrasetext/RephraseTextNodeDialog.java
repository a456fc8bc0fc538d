/*
 * Builds the Swing options tab for the rephrase node and moves values between its widgets and a
 * RephraseTextNodeSettings instance. createOptionsPanel lays out one grid row per option. Target
 * language, writing style and tone each pair a combo box with a checkbox that enables it, and
 * clicking the row's label toggles that checkbox. loadSettingsFrom fills the widgets from stored
 * settings, and saveSettingsTo copies them back, validates them and writes them. updateComponents
 * keeps each combo box's enabled state in step with its checkbox.
 */
package com.bratavan.nodes.deepl.v2.operation.rephrasetext;

import com.bratavan.nodes.deepl.v2.ArrayInput;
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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RephraseTextNodeDialog extends NodeDialogPane {

    /**
     * Staging copy used only to carry values between the widgets and the settings store; it is
     * separate from the instance the node model holds, so the two meet only through saved
     * settings.
     */
    private final RephraseTextNodeSettings nodeSettings = new RephraseTextNodeSettings();

    private ArrayInput text;
    private JComboBox<String> targetLang;
    /**
     * Each enabled checkbox decides whether its option goes into the request, and the combo box
     * beside it is greyed out while the checkbox is clear.
     */
    private JCheckBox targetLangEnabled;
    private JComboBox<String> writingStyle;
    private JCheckBox writingStyleEnabled;
    private JComboBox<String> tone;
    private JCheckBox toneEnabled;
    /**
     * Holds the ResponseMapper objects themselves, so saving reads the identifier from the
     * selected mapper and loading selects the mapper object the settings resolve.
     */
    private JComboBox<ResponseMapper> resultFormat;

    RephraseTextNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx to 0 and bumps
        // gridy, and fill, weightx and anchor are set again per cell; otherwise the previous
        // cell's values would carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Column 0 holds right-aligned labels, column 1 a checkbox or an empty placeholder, and
        // column 2 the input, which alone has weightx 1 and so takes all extra width.
        c.anchor = GridBagConstraints.EAST;
        final LabelButton textLabel = new LabelButton("Text:");
        panel.add(textLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied in rows without an enable checkbox, so every
        // input stays lined up in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        text = new ArrayInput();
        panel.add(text, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetLangLabel = new LabelButton("Target Language:");
        panel.add(targetLangLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetLangEnabled = new JCheckBox();
        targetLangEnabled.addActionListener(e -> updateComponents());
        // Calling setSelected in code does not fire ActionEvents on the checkbox, so the label's
        // handler calls updateComponents itself after toggling.
        targetLangLabel.addActionListener(e -> {
            targetLangEnabled.setSelected(!targetLangEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetLangEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Only the fixed values from the settings class can be picked, since a plain JComboBox is
        // not editable.
        targetLang = new JComboBox<>(RephraseTextNodeSettings.TARGET_LANG_VALUES);
        panel.add(targetLang, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton writingStyleLabel = new LabelButton("Writing Style:");
        panel.add(writingStyleLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        writingStyleEnabled = new JCheckBox();
        writingStyleEnabled.addActionListener(e -> updateComponents());
        writingStyleLabel.addActionListener(e -> {
            writingStyleEnabled.setSelected(!writingStyleEnabled.isSelected());
            updateComponents();
        });
        panel.add(writingStyleEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        writingStyle = new JComboBox<>(RephraseTextNodeSettings.WRITING_STYLE_VALUES);
        panel.add(writingStyle, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton toneLabel = new LabelButton("Tone:");
        panel.add(toneLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        toneEnabled = new JCheckBox();
        toneEnabled.addActionListener(e -> updateComponents());
        toneLabel.addActionListener(e -> {
            toneEnabled.setSelected(!toneEnabled.isSelected());
            updateComponents();
        });
        panel.add(toneEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        tone = new JComboBox<>(RephraseTextNodeSettings.TONE_VALUES);
        panel.add(tone, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The result format always applies, so this row has a placeholder instead of an enable
        // checkbox.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(RephraseTextNodeSettings.MAPPERS);
        // The items are ResponseMapper objects, so this renderer decides how each is shown instead
        // of the default toString text.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Runs after every checkbox or label click and after loading, because changing a checkbox's
     * selection in code does not trigger its listeners.
     */
    private void updateComponents() {
        targetLang.setEnabled(targetLangEnabled.isSelected());
        writingStyle.setEnabled(writingStyleEnabled.isSelected());
        tone.setEnabled(toneEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget state is copied in first and validated before anything is written, so an empty
        // text list or a missing result format raises InvalidSettingsException and nothing is
        // stored.
        nodeSettings.text(text.getValues());
        nodeSettings.targetLang((String) targetLang.getSelectedItem());
        nodeSettings.targetLangEnabled(targetLangEnabled.isSelected());
        nodeSettings.writingStyle((String) writingStyle.getSelectedItem());
        nodeSettings.writingStyleEnabled(writingStyleEnabled.isSelected());
        nodeSettings.tone((String) tone.getSelectedItem());
        nodeSettings.toneEnabled(toneEnabled.isSelected());
        // The combo box holds mapper objects, but only the mapper's identifier string is kept in
        // the settings.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(
            NodeSettingsRO settings,
            PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys absent from the stored settings fall back to the defaults defined in the settings
        // class.
        nodeSettings.loadSettingsFrom(settings);
        text.setValues(nodeSettings.text());
        // For a non-editable JComboBox, a stored value that is not in its list leaves the current
        // selection unchanged.
        targetLang.setSelectedItem(nodeSettings.targetLang());
        targetLangEnabled.setSelected(nodeSettings.targetLangEnabled());
        writingStyle.setSelectedItem(nodeSettings.writingStyle());
        writingStyleEnabled.setSelected(nodeSettings.writingStyleEnabled());
        tone.setSelectedItem(nodeSettings.tone());
        toneEnabled.setSelected(nodeSettings.toneEnabled());
        // The mapper is looked up by its stored identifier, and that lookup throws if no mapper
        // matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above do not notify the checkbox listeners, so the
        // combo boxes' enabled state would otherwise not reflect the loaded flags.
        updateComponents();
    }
}
