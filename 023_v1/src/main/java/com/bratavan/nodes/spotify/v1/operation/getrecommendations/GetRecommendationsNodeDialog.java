/*
 * Builds a KNIME node dialog with one Options tab in which each request parameter is a row made of
 * a clickable label, an enable checkbox and a value input, plus a final result-format chooser. All
 * widgets live in fields of the dialog. loadSettingsFrom fills the shared
 * GetRecommendationsNodeSettings instance from the framework, copies its values and flags into the
 * widgets, and then syncs enabled states through updateComponents. saveSettingsTo runs the other
 * way: widget values and checkbox flags go into the same settings instance, which is validated and
 * then written out. Checkbox clicks and label clicks both route through updateComponents, which
 * enables an input only while its checkbox is ticked.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecommendations;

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
 * Dialog pane whose state sits in Swing widgets between the two overridden hooks, saveSettingsTo
 * and loadSettingsFrom. Each optional parameter is held as two separate pieces, a value widget and
 * a checkbox whose field name adds Enabled. Both pieces are stored, so an unticked row keeps its
 * value and only its flag records that it is off.
 */
class GetRecommendationsNodeDialog extends NodeDialogPane {

    /**
     * Staging object shared by both directions. saveSettingsTo overwrites each property this
     * dialog exposes before it validates and writes. loadSettingsFrom refills the object from the
     * framework before any getter is read. Neither method depends on what the other left behind in
     * it.
     */
    private final GetRecommendationsNodeSettings nodeSettings = new GetRecommendationsNodeSettings();

    /**
     * Whole-number parameters use a JSpinner backed by a SpinnerNumberModel; the other parameters
     * use a JTextField. Every value widget is declared directly above its checkbox, and
     * updateComponents, saveSettingsTo and loadSettingsFrom all address each widget through these
     * fields, never by its grid position.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    /**
     * Market is free text; the dialog neither trims nor parses it, so the saved string is exactly
     * what the field holds.
     */
    private JTextField market;
    private JCheckBox marketEnabled;
    /**
     * The three seed inputs are plain text fields, each passed on as one whole string. Anything
     * like a list inside the text is not split or checked here.
     */
    private JTextField seedArtists;
    private JCheckBox seedArtistsEnabled;
    private JTextField seedGenres;
    private JCheckBox seedGenresEnabled;
    private JTextField seedTracks;
    private JCheckBox seedTracksEnabled;
    /**
     * Decimal audio-feature bounds such as acousticness are text fields, not spinners, so no range
     * or number format is enforced while typing. For one feature, min, max and target are three
     * independent value-and-flag pairs, and any mix of them can be ticked.
     */
    private JTextField minAcousticness;
    private JCheckBox minAcousticnessEnabled;
    private JTextField maxAcousticness;
    private JCheckBox maxAcousticnessEnabled;
    private JTextField targetAcousticness;
    private JCheckBox targetAcousticnessEnabled;
    private JTextField minDanceability;
    private JCheckBox minDanceabilityEnabled;
    private JTextField maxDanceability;
    private JCheckBox maxDanceabilityEnabled;
    private JTextField targetDanceability;
    private JCheckBox targetDanceabilityEnabled;
    /**
     * Duration is the first feature held as whole numbers. Its three spinners take their start
     * value and bounds from the MIN_, MAX_ and TARGET_DURATION_MS constants in the settings class.
     */
    private JSpinner minDurationMs;
    private JCheckBox minDurationMsEnabled;
    private JSpinner maxDurationMs;
    private JCheckBox maxDurationMsEnabled;
    private JSpinner targetDurationMs;
    private JCheckBox targetDurationMsEnabled;
    private JTextField minEnergy;
    private JCheckBox minEnergyEnabled;
    private JTextField maxEnergy;
    private JCheckBox maxEnergyEnabled;
    private JTextField targetEnergy;
    private JCheckBox targetEnergyEnabled;
    private JTextField minInstrumentalness;
    private JCheckBox minInstrumentalnessEnabled;
    private JTextField maxInstrumentalness;
    private JCheckBox maxInstrumentalnessEnabled;
    private JTextField targetInstrumentalness;
    private JCheckBox targetInstrumentalnessEnabled;
    /**
     * Key, mode, popularity and time signature are spinner groups as well. Each model is bounded
     * by its own DEFAULT, MINIMUM and MAXIMUM constants, so the three spinners of one feature can
     * carry different ranges.
     */
    private JSpinner minKey;
    private JCheckBox minKeyEnabled;
    private JSpinner maxKey;
    private JCheckBox maxKeyEnabled;
    private JSpinner targetKey;
    private JCheckBox targetKeyEnabled;
    private JTextField minLiveness;
    private JCheckBox minLivenessEnabled;
    private JTextField maxLiveness;
    private JCheckBox maxLivenessEnabled;
    private JTextField targetLiveness;
    private JCheckBox targetLivenessEnabled;
    /**
     * Loudness sits between text-field groups and is stored as text. As with the other decimal
     * features, any sign or decimal point the user types reaches the settings object unchanged.
     */
    private JTextField minLoudness;
    private JCheckBox minLoudnessEnabled;
    private JTextField maxLoudness;
    private JCheckBox maxLoudnessEnabled;
    private JTextField targetLoudness;
    private JCheckBox targetLoudnessEnabled;
    private JSpinner minMode;
    private JCheckBox minModeEnabled;
    private JSpinner maxMode;
    private JCheckBox maxModeEnabled;
    private JSpinner targetMode;
    private JCheckBox targetModeEnabled;
    private JSpinner minPopularity;
    private JCheckBox minPopularityEnabled;
    private JSpinner maxPopularity;
    private JCheckBox maxPopularityEnabled;
    private JSpinner targetPopularity;
    private JCheckBox targetPopularityEnabled;
    private JTextField minSpeechiness;
    private JCheckBox minSpeechinessEnabled;
    private JTextField maxSpeechiness;
    private JCheckBox maxSpeechinessEnabled;
    private JTextField targetSpeechiness;
    private JCheckBox targetSpeechinessEnabled;
    /**
     * Tempo is again text, unlike the neighbouring integer groups, so a value such as 120.5 can be
     * typed and saved as the string "120.5".
     */
    private JTextField minTempo;
    private JCheckBox minTempoEnabled;
    private JTextField maxTempo;
    private JCheckBox maxTempoEnabled;
    private JTextField targetTempo;
    private JCheckBox targetTempoEnabled;
    private JSpinner minTimeSignature;
    private JCheckBox minTimeSignatureEnabled;
    private JSpinner maxTimeSignature;
    private JCheckBox maxTimeSignatureEnabled;
    private JSpinner targetTimeSignature;
    private JCheckBox targetTimeSignatureEnabled;
    private JTextField minValence;
    private JCheckBox minValenceEnabled;
    private JTextField maxValence;
    private JCheckBox maxValenceEnabled;
    private JTextField targetValence;
    private JCheckBox targetValenceEnabled;

    /**
     * Holds ResponseMapper objects, not strings. Saving stores the selected mapper's identifier().
     * Loading selects the object returned by getResponseMapper(), so the combo box never needs to
     * map strings itself.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Builds all widgets at once inside the single Options tab, so no widget field is null
     * afterwards; updateComponents, saveSettingsTo and loadSettingsFrom all rely on this and check
     * nothing. Enabled state is not synced here: Swing components start enabled, so every input
     * stays enabled until loadSettingsFrom calls updateComponents.
     */
    GetRecommendationsNodeDialog() {
        this.addTab("Options", this.createOptionsPanel());
    }

    /**
     * Lays out a three-column GridBagLayout: column 0 holds the right-aligned label, column 1 the
     * checkbox, and column 2 the value widget, which takes any spare width. One GridBagConstraints
     * object is changed and reused row after row. That works because GridBagLayout keeps its own
     * clone of the constraints on each add, so later edits do not move components that are already
     * placed. The method also assigns every widget field, which is why it must run before anything
     * reads them.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        // Ten pixels of empty border on each side keep the grid away from the tab edges. This adds
        // no visible line.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // Two-pixel insets apply to every cell, because c is never replaced and the insets are
        // never reset between rows.
        c.insets = new Insets(2, 2, 2, 2);

        // Each row opens with the same reset: gridx 0, weightx 0, fill NONE and anchor EAST.
        // Without it, the label would inherit the previous row's column-2 settings (weightx 1,
        // HORIZONTAL) and would stretch instead of sitting flush against the checkbox.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // A LabelButton stands in for a plain label so that it can take an ActionListener.
        // Clicking the text then toggles the checkbox of the same row.
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        // A WEST anchor keeps the checkbox at the left of column 1, next to the right-aligned
        // label.
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        // For a user click, the toggle model flips its selection before the action event fires, so
        // updateComponents already sees the new state of the box.
        limitEnabled.addActionListener(e -> {updateComponents();});
        // setSelected does not fire ActionListeners, so flipping the box from code would not reach
        // the listener above; this handler therefore calls updateComponents itself. Example: the
        // box is unticked and the label is clicked, so the box becomes ticked and the limit
        // spinner is enabled. A second click reverses both.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        // Only the value column gets weightx 1. When the dialog widens, all extra width goes to
        // column 2, while the label and checkbox columns keep their preferred sizes.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The model takes its start value, minimum and maximum from the LIMIT constants, and the
        // step of Integer.valueOf(1) moves the arrows one unit at a time. The arrows stop at the
        // bounds, because the model offers no next or previous value beyond them.
        limit = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.LIMIT_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.LIMIT_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);
        // Moving gridy down starts the next row. Every row in this method ends with this same
        // increment, so rows appear in the order they are written here.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The Market row is the first text row. On save, its content and checkbox go to
        // market(...) and marketEnabled(...); on load, they come back from the matching getters.
        final LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> {updateComponents();});
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A width of 30 columns sets only the preferred width. With fill HORIZONTAL, the field
        // still grows with the window.
        market = new JTextField(30);
        panel.add(market, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Seed Artists row; its text and flag round-trip through seedArtists and
        // seedArtistsEnabled in the settings object.
        final LabelButton seedArtistsLabel = new LabelButton("Seed Artists:");
        panel.add(seedArtistsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        seedArtistsEnabled = new JCheckBox();
        seedArtistsEnabled.addActionListener(e -> {updateComponents();});
        seedArtistsLabel.addActionListener(e -> {
            seedArtistsEnabled.setSelected(!seedArtistsEnabled.isSelected());
            updateComponents();
        });
        panel.add(seedArtistsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same 30-column text field as Market. An empty field with a ticked box is still saved, as
        // an empty string.
        seedArtists = new JTextField(30);
        panel.add(seedArtists, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Seed Genres row, built like the other seed rows. Its label click toggles
        // seedGenresEnabled before updateComponents refreshes the field.
        final LabelButton seedGenresLabel = new LabelButton("Seed Genres:");
        panel.add(seedGenresLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        seedGenresEnabled = new JCheckBox();
        seedGenresEnabled.addActionListener(e -> {updateComponents();});
        seedGenresLabel.addActionListener(e -> {
            seedGenresEnabled.setSelected(!seedGenresEnabled.isSelected());
            updateComponents();
        });
        panel.add(seedGenresEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        seedGenres = new JTextField(30);
        panel.add(seedGenres, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Seed Tracks row, the last of the free-text seed inputs before the audio-feature blocks
        // begin.
        final LabelButton seedTracksLabel = new LabelButton("Seed Tracks:");
        panel.add(seedTracksLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        seedTracksEnabled = new JCheckBox();
        seedTracksEnabled.addActionListener(e -> {updateComponents();});
        seedTracksLabel.addActionListener(e -> {
            seedTracksEnabled.setSelected(!seedTracksEnabled.isSelected());
            updateComponents();
        });
        panel.add(seedTracksEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        seedTracks = new JTextField(30);
        panel.add(seedTracks, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The acousticness block starts the repeating min, max, target pattern used by every audio
        // feature. The order of rows here sets only the on-screen order, because the other methods
        // reach widgets by field.
        final LabelButton minAcousticnessLabel = new LabelButton("Min Acousticness:");
        panel.add(minAcousticnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minAcousticnessEnabled = new JCheckBox();
        minAcousticnessEnabled.addActionListener(e -> {updateComponents();});
        minAcousticnessLabel.addActionListener(e -> {
            minAcousticnessEnabled.setSelected(!minAcousticnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(minAcousticnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The min acousticness value is kept as text, so an input such as 0.3 or an empty string
        // is stored as typed.
        minAcousticness = new JTextField(30);
        panel.add(minAcousticness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Max Acousticness row. Nothing in this dialog compares it with the min row, so a max
        // below the min is accepted at this stage.
        final LabelButton maxAcousticnessLabel = new LabelButton("Max Acousticness:");
        panel.add(maxAcousticnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxAcousticnessEnabled = new JCheckBox();
        maxAcousticnessEnabled.addActionListener(e -> {updateComponents();});
        maxAcousticnessLabel.addActionListener(e -> {
            maxAcousticnessEnabled.setSelected(!maxAcousticnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxAcousticnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxAcousticness = new JTextField(30);
        panel.add(maxAcousticness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Target Acousticness row. Its flag is independent of the min and max flags, so a target
        // can be sent alone or together with bounds.
        final LabelButton targetAcousticnessLabel = new LabelButton("Target Acousticness:");
        panel.add(targetAcousticnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetAcousticnessEnabled = new JCheckBox();
        targetAcousticnessEnabled.addActionListener(e -> {updateComponents();});
        targetAcousticnessLabel.addActionListener(e -> {
            targetAcousticnessEnabled.setSelected(!targetAcousticnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetAcousticnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetAcousticness = new JTextField(30);
        panel.add(targetAcousticness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Danceability repeats the acousticness pattern of three text rows, each with its own
        // checkbox and label toggle.
        final LabelButton minDanceabilityLabel = new LabelButton("Min Danceability:");
        panel.add(minDanceabilityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minDanceabilityEnabled = new JCheckBox();
        minDanceabilityEnabled.addActionListener(e -> {updateComponents();});
        minDanceabilityLabel.addActionListener(e -> {
            minDanceabilityEnabled.setSelected(!minDanceabilityEnabled.isSelected());
            updateComponents();
        });
        panel.add(minDanceabilityEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minDanceability = new JTextField(30);
        panel.add(minDanceability, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxDanceabilityLabel = new LabelButton("Max Danceability:");
        panel.add(maxDanceabilityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxDanceabilityEnabled = new JCheckBox();
        maxDanceabilityEnabled.addActionListener(e -> {updateComponents();});
        maxDanceabilityLabel.addActionListener(e -> {
            maxDanceabilityEnabled.setSelected(!maxDanceabilityEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxDanceabilityEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxDanceability = new JTextField(30);
        panel.add(maxDanceability, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Target Danceability closes the block; the next block switches the input type from text
        // fields to spinners.
        final LabelButton targetDanceabilityLabel = new LabelButton("Target Danceability:");
        panel.add(targetDanceabilityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetDanceabilityEnabled = new JCheckBox();
        targetDanceabilityEnabled.addActionListener(e -> {updateComponents();});
        targetDanceabilityLabel.addActionListener(e -> {
            targetDanceabilityEnabled.setSelected(!targetDanceabilityEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetDanceabilityEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetDanceability = new JTextField(30);
        panel.add(targetDanceability, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Min Duration Ms row, the first audio feature with integer spinners. On save its value is
        // cast to Integer and passed to minDurationMs.
        final LabelButton minDurationMsLabel = new LabelButton("Min Duration Ms:");
        panel.add(minDurationMsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minDurationMsEnabled = new JCheckBox();
        minDurationMsEnabled.addActionListener(e -> {updateComponents();});
        minDurationMsLabel.addActionListener(e -> {
            minDurationMsEnabled.setSelected(!minDurationMsEnabled.isSelected());
            updateComponents();
        });
        panel.add(minDurationMsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The value type of the model follows the constants passed in. The Integer casts in
        // saveSettingsTo assume the model holds Integer values, so these constants must keep
        // producing Integers.
        minDurationMs = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MIN_DURATION_MS_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MIN_DURATION_MS_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MIN_DURATION_MS_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(minDurationMs, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Max Duration Ms row, bounded by its own MAX_DURATION_MS constants rather than by the
        // minimum row's values.
        final LabelButton maxDurationMsLabel = new LabelButton("Max Duration Ms:");
        panel.add(maxDurationMsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxDurationMsEnabled = new JCheckBox();
        maxDurationMsEnabled.addActionListener(e -> {updateComponents();});
        maxDurationMsLabel.addActionListener(e -> {
            maxDurationMsEnabled.setSelected(!maxDurationMsEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxDurationMsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxDurationMs = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MAX_DURATION_MS_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MAX_DURATION_MS_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MAX_DURATION_MS_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(maxDurationMs, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Target Duration Ms row. Like the min and max rows, its spinner stays at the model's
        // start value until loadSettingsFrom sets it.
        final LabelButton targetDurationMsLabel = new LabelButton("Target Duration Ms:");
        panel.add(targetDurationMsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetDurationMsEnabled = new JCheckBox();
        targetDurationMsEnabled.addActionListener(e -> {updateComponents();});
        targetDurationMsLabel.addActionListener(e -> {
            targetDurationMsEnabled.setSelected(!targetDurationMsEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetDurationMsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetDurationMs = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.TARGET_DURATION_MS_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.TARGET_DURATION_MS_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.TARGET_DURATION_MS_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(targetDurationMs, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Energy goes back to three text rows, with the same label-toggle and updateComponents
        // wiring as acousticness.
        final LabelButton minEnergyLabel = new LabelButton("Min Energy:");
        panel.add(minEnergyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minEnergyEnabled = new JCheckBox();
        minEnergyEnabled.addActionListener(e -> {updateComponents();});
        minEnergyLabel.addActionListener(e -> {
            minEnergyEnabled.setSelected(!minEnergyEnabled.isSelected());
            updateComponents();
        });
        panel.add(minEnergyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minEnergy = new JTextField(30);
        panel.add(minEnergy, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxEnergyLabel = new LabelButton("Max Energy:");
        panel.add(maxEnergyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxEnergyEnabled = new JCheckBox();
        maxEnergyEnabled.addActionListener(e -> {updateComponents();});
        maxEnergyLabel.addActionListener(e -> {
            maxEnergyEnabled.setSelected(!maxEnergyEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxEnergyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxEnergy = new JTextField(30);
        panel.add(maxEnergy, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetEnergyLabel = new LabelButton("Target Energy:");
        panel.add(targetEnergyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetEnergyEnabled = new JCheckBox();
        targetEnergyEnabled.addActionListener(e -> {updateComponents();});
        targetEnergyLabel.addActionListener(e -> {
            targetEnergyEnabled.setSelected(!targetEnergyEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetEnergyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetEnergy = new JTextField(30);
        panel.add(targetEnergy, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Instrumentalness rows follow the text pattern; their three pairs map to
        // minInstrumentalness, maxInstrumentalness and targetInstrumentalness.
        final LabelButton minInstrumentalnessLabel = new LabelButton("Min Instrumentalness:");
        panel.add(minInstrumentalnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minInstrumentalnessEnabled = new JCheckBox();
        minInstrumentalnessEnabled.addActionListener(e -> {updateComponents();});
        minInstrumentalnessLabel.addActionListener(e -> {
            minInstrumentalnessEnabled.setSelected(!minInstrumentalnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(minInstrumentalnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minInstrumentalness = new JTextField(30);
        panel.add(minInstrumentalness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxInstrumentalnessLabel = new LabelButton("Max Instrumentalness:");
        panel.add(maxInstrumentalnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxInstrumentalnessEnabled = new JCheckBox();
        maxInstrumentalnessEnabled.addActionListener(e -> {updateComponents();});
        maxInstrumentalnessLabel.addActionListener(e -> {
            maxInstrumentalnessEnabled.setSelected(!maxInstrumentalnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxInstrumentalnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxInstrumentalness = new JTextField(30);
        panel.add(maxInstrumentalness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetInstrumentalnessLabel = new LabelButton("Target Instrumentalness:");
        panel.add(targetInstrumentalnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetInstrumentalnessEnabled = new JCheckBox();
        targetInstrumentalnessEnabled.addActionListener(e -> {updateComponents();});
        targetInstrumentalnessLabel.addActionListener(e -> {
            targetInstrumentalnessEnabled.setSelected(!targetInstrumentalnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetInstrumentalnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetInstrumentalness = new JTextField(30);
        panel.add(targetInstrumentalness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Min Key row, an integer spinner bounded by the MIN_KEY constants; the step of one moves
        // through whole values only.
        final LabelButton minKeyLabel = new LabelButton("Min Key:");
        panel.add(minKeyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minKeyEnabled = new JCheckBox();
        minKeyEnabled.addActionListener(e -> {updateComponents();});
        minKeyLabel.addActionListener(e -> {
            minKeyEnabled.setSelected(!minKeyEnabled.isSelected());
            updateComponents();
        });
        panel.add(minKeyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Each key spinner gets its own SpinnerNumberModel instance, so changing one never moves
        // another, even though all three share the same shape.
        minKey = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MIN_KEY_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MIN_KEY_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MIN_KEY_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(minKey, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxKeyLabel = new LabelButton("Max Key:");
        panel.add(maxKeyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxKeyEnabled = new JCheckBox();
        maxKeyEnabled.addActionListener(e -> {updateComponents();});
        maxKeyLabel.addActionListener(e -> {
            maxKeyEnabled.setSelected(!maxKeyEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxKeyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxKey = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MAX_KEY_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MAX_KEY_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MAX_KEY_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(maxKey, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetKeyLabel = new LabelButton("Target Key:");
        panel.add(targetKeyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetKeyEnabled = new JCheckBox();
        targetKeyEnabled.addActionListener(e -> {updateComponents();});
        targetKeyLabel.addActionListener(e -> {
            targetKeyEnabled.setSelected(!targetKeyEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetKeyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetKey = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.TARGET_KEY_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.TARGET_KEY_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.TARGET_KEY_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(targetKey, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Liveness rows revert to text fields, stored as strings like the other decimal features.
        final LabelButton minLivenessLabel = new LabelButton("Min Liveness:");
        panel.add(minLivenessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minLivenessEnabled = new JCheckBox();
        minLivenessEnabled.addActionListener(e -> {updateComponents();});
        minLivenessLabel.addActionListener(e -> {
            minLivenessEnabled.setSelected(!minLivenessEnabled.isSelected());
            updateComponents();
        });
        panel.add(minLivenessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minLiveness = new JTextField(30);
        panel.add(minLiveness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxLivenessLabel = new LabelButton("Max Liveness:");
        panel.add(maxLivenessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxLivenessEnabled = new JCheckBox();
        maxLivenessEnabled.addActionListener(e -> {updateComponents();});
        maxLivenessLabel.addActionListener(e -> {
            maxLivenessEnabled.setSelected(!maxLivenessEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxLivenessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxLiveness = new JTextField(30);
        panel.add(maxLiveness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetLivenessLabel = new LabelButton("Target Liveness:");
        panel.add(targetLivenessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetLivenessEnabled = new JCheckBox();
        targetLivenessEnabled.addActionListener(e -> {updateComponents();});
        targetLivenessLabel.addActionListener(e -> {
            targetLivenessEnabled.setSelected(!targetLivenessEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetLivenessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetLiveness = new JTextField(30);
        panel.add(targetLiveness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Loudness rows are text fields, so the input is kept as written, including a leading
        // minus sign.
        final LabelButton minLoudnessLabel = new LabelButton("Min Loudness:");
        panel.add(minLoudnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minLoudnessEnabled = new JCheckBox();
        minLoudnessEnabled.addActionListener(e -> {updateComponents();});
        minLoudnessLabel.addActionListener(e -> {
            minLoudnessEnabled.setSelected(!minLoudnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(minLoudnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minLoudness = new JTextField(30);
        panel.add(minLoudness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxLoudnessLabel = new LabelButton("Max Loudness:");
        panel.add(maxLoudnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxLoudnessEnabled = new JCheckBox();
        maxLoudnessEnabled.addActionListener(e -> {updateComponents();});
        maxLoudnessLabel.addActionListener(e -> {
            maxLoudnessEnabled.setSelected(!maxLoudnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxLoudnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxLoudness = new JTextField(30);
        panel.add(maxLoudness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetLoudnessLabel = new LabelButton("Target Loudness:");
        panel.add(targetLoudnessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetLoudnessEnabled = new JCheckBox();
        targetLoudnessEnabled.addActionListener(e -> {updateComponents();});
        targetLoudnessLabel.addActionListener(e -> {
            targetLoudnessEnabled.setSelected(!targetLoudnessEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetLoudnessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetLoudness = new JTextField(30);
        panel.add(targetLoudness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Min Mode row, an integer spinner bounded by the MIN_MODE constants, built like the key
        // rows.
        final LabelButton minModeLabel = new LabelButton("Min Mode:");
        panel.add(minModeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minModeEnabled = new JCheckBox();
        minModeEnabled.addActionListener(e -> {updateComponents();});
        minModeLabel.addActionListener(e -> {
            minModeEnabled.setSelected(!minModeEnabled.isSelected());
            updateComponents();
        });
        panel.add(minModeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minMode = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MIN_MODE_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MIN_MODE_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MIN_MODE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(minMode, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxModeLabel = new LabelButton("Max Mode:");
        panel.add(maxModeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxModeEnabled = new JCheckBox();
        maxModeEnabled.addActionListener(e -> {updateComponents();});
        maxModeLabel.addActionListener(e -> {
            maxModeEnabled.setSelected(!maxModeEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxModeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxMode = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MAX_MODE_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MAX_MODE_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MAX_MODE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(maxMode, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetModeLabel = new LabelButton("Target Mode:");
        panel.add(targetModeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetModeEnabled = new JCheckBox();
        targetModeEnabled.addActionListener(e -> {updateComponents();});
        targetModeLabel.addActionListener(e -> {
            targetModeEnabled.setSelected(!targetModeEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetModeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetMode = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.TARGET_MODE_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.TARGET_MODE_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.TARGET_MODE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(targetMode, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Popularity rows are integer spinners. Each of the three uses its own MIN, MAX or
        // TARGET_POPULARITY constant set.
        final LabelButton minPopularityLabel = new LabelButton("Min Popularity:");
        panel.add(minPopularityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minPopularityEnabled = new JCheckBox();
        minPopularityEnabled.addActionListener(e -> {updateComponents();});
        minPopularityLabel.addActionListener(e -> {
            minPopularityEnabled.setSelected(!minPopularityEnabled.isSelected());
            updateComponents();
        });
        panel.add(minPopularityEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minPopularity = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MIN_POPULARITY_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MIN_POPULARITY_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MIN_POPULARITY_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(minPopularity, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxPopularityLabel = new LabelButton("Max Popularity:");
        panel.add(maxPopularityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxPopularityEnabled = new JCheckBox();
        maxPopularityEnabled.addActionListener(e -> {updateComponents();});
        maxPopularityLabel.addActionListener(e -> {
            maxPopularityEnabled.setSelected(!maxPopularityEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxPopularityEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxPopularity = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MAX_POPULARITY_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MAX_POPULARITY_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MAX_POPULARITY_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(maxPopularity, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetPopularityLabel = new LabelButton("Target Popularity:");
        panel.add(targetPopularityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetPopularityEnabled = new JCheckBox();
        targetPopularityEnabled.addActionListener(e -> {updateComponents();});
        targetPopularityLabel.addActionListener(e -> {
            targetPopularityEnabled.setSelected(!targetPopularityEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetPopularityEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetPopularity = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.TARGET_POPULARITY_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.TARGET_POPULARITY_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.TARGET_POPULARITY_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(targetPopularity, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Speechiness rows are text fields again and follow the same save and load path as the
        // other decimal features.
        final LabelButton minSpeechinessLabel = new LabelButton("Min Speechiness:");
        panel.add(minSpeechinessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minSpeechinessEnabled = new JCheckBox();
        minSpeechinessEnabled.addActionListener(e -> {updateComponents();});
        minSpeechinessLabel.addActionListener(e -> {
            minSpeechinessEnabled.setSelected(!minSpeechinessEnabled.isSelected());
            updateComponents();
        });
        panel.add(minSpeechinessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minSpeechiness = new JTextField(30);
        panel.add(minSpeechiness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxSpeechinessLabel = new LabelButton("Max Speechiness:");
        panel.add(maxSpeechinessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxSpeechinessEnabled = new JCheckBox();
        maxSpeechinessEnabled.addActionListener(e -> {updateComponents();});
        maxSpeechinessLabel.addActionListener(e -> {
            maxSpeechinessEnabled.setSelected(!maxSpeechinessEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxSpeechinessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxSpeechiness = new JTextField(30);
        panel.add(maxSpeechiness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetSpeechinessLabel = new LabelButton("Target Speechiness:");
        panel.add(targetSpeechinessLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetSpeechinessEnabled = new JCheckBox();
        targetSpeechinessEnabled.addActionListener(e -> {updateComponents();});
        targetSpeechinessLabel.addActionListener(e -> {
            targetSpeechinessEnabled.setSelected(!targetSpeechinessEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetSpeechinessEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetSpeechiness = new JTextField(30);
        panel.add(targetSpeechiness, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Tempo rows are text fields, so values with a fractional part can be entered.
        final LabelButton minTempoLabel = new LabelButton("Min Tempo:");
        panel.add(minTempoLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minTempoEnabled = new JCheckBox();
        minTempoEnabled.addActionListener(e -> {updateComponents();});
        minTempoLabel.addActionListener(e -> {
            minTempoEnabled.setSelected(!minTempoEnabled.isSelected());
            updateComponents();
        });
        panel.add(minTempoEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minTempo = new JTextField(30);
        panel.add(minTempo, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxTempoLabel = new LabelButton("Max Tempo:");
        panel.add(maxTempoLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxTempoEnabled = new JCheckBox();
        maxTempoEnabled.addActionListener(e -> {updateComponents();});
        maxTempoLabel.addActionListener(e -> {
            maxTempoEnabled.setSelected(!maxTempoEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxTempoEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxTempo = new JTextField(30);
        panel.add(maxTempo, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetTempoLabel = new LabelButton("Target Tempo:");
        panel.add(targetTempoLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetTempoEnabled = new JCheckBox();
        targetTempoEnabled.addActionListener(e -> {updateComponents();});
        targetTempoLabel.addActionListener(e -> {
            targetTempoEnabled.setSelected(!targetTempoEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetTempoEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetTempo = new JTextField(30);
        panel.add(targetTempo, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Time signature rows are integer spinners, the last spinner group before the final text
        // block.
        final LabelButton minTimeSignatureLabel = new LabelButton("Min Time Signature:");
        panel.add(minTimeSignatureLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minTimeSignatureEnabled = new JCheckBox();
        minTimeSignatureEnabled.addActionListener(e -> {updateComponents();});
        minTimeSignatureLabel.addActionListener(e -> {
            minTimeSignatureEnabled.setSelected(!minTimeSignatureEnabled.isSelected());
            updateComponents();
        });
        panel.add(minTimeSignatureEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minTimeSignature = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MIN_TIME_SIGNATURE_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MIN_TIME_SIGNATURE_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MIN_TIME_SIGNATURE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(minTimeSignature, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxTimeSignatureLabel = new LabelButton("Max Time Signature:");
        panel.add(maxTimeSignatureLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxTimeSignatureEnabled = new JCheckBox();
        maxTimeSignatureEnabled.addActionListener(e -> {updateComponents();});
        maxTimeSignatureLabel.addActionListener(e -> {
            maxTimeSignatureEnabled.setSelected(!maxTimeSignatureEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxTimeSignatureEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxTimeSignature = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.MAX_TIME_SIGNATURE_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.MAX_TIME_SIGNATURE_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.MAX_TIME_SIGNATURE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(maxTimeSignature, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetTimeSignatureLabel = new LabelButton("Target Time Signature:");
        panel.add(targetTimeSignatureLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetTimeSignatureEnabled = new JCheckBox();
        targetTimeSignatureEnabled.addActionListener(e -> {updateComponents();});
        targetTimeSignatureLabel.addActionListener(e -> {
            targetTimeSignatureEnabled.setSelected(!targetTimeSignatureEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetTimeSignatureEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetTimeSignature = new JSpinner(
            new SpinnerNumberModel(
                GetRecommendationsNodeSettings.TARGET_TIME_SIGNATURE_DEFAULT_VALUE,
                GetRecommendationsNodeSettings.TARGET_TIME_SIGNATURE_MINIMUM_VALUE,
                GetRecommendationsNodeSettings.TARGET_TIME_SIGNATURE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(targetTimeSignature, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Valence is the last feature block, three text rows whose values go to minValence,
        // maxValence and targetValence on save.
        final LabelButton minValenceLabel = new LabelButton("Min Valence:");
        panel.add(minValenceLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minValenceEnabled = new JCheckBox();
        minValenceEnabled.addActionListener(e -> {updateComponents();});
        minValenceLabel.addActionListener(e -> {
            minValenceEnabled.setSelected(!minValenceEnabled.isSelected());
            updateComponents();
        });
        panel.add(minValenceEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minValence = new JTextField(30);
        panel.add(minValence, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton maxValenceLabel = new LabelButton("Max Valence:");
        panel.add(maxValenceLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxValenceEnabled = new JCheckBox();
        maxValenceEnabled.addActionListener(e -> {updateComponents();});
        maxValenceLabel.addActionListener(e -> {
            maxValenceEnabled.setSelected(!maxValenceEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxValenceEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxValence = new JTextField(30);
        panel.add(maxValence, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetValenceLabel = new LabelButton("Target Valence:");
        panel.add(targetValenceLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        targetValenceEnabled = new JCheckBox();
        targetValenceEnabled.addActionListener(e -> {updateComponents();});
        targetValenceLabel.addActionListener(e -> {
            targetValenceEnabled.setSelected(!targetValenceEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetValenceEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Last parameter row; the row after it holds only the result-format chooser.
        targetValence = new JTextField(30);
        panel.add(targetValence, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The result-format row has no enable checkbox and its label gets no listener, so clicking
        // the label changes nothing. The selected format is saved on every save.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty JLabel fills column 1 of this row, so the combo box sits in column 2 with the
        // same empty checkbox cell to its left as the other rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Entries come straight from MAPPERS in array order. With a non-empty array, JComboBox
        // preselects the first entry, which is what a freshly built dialog shows before anything
        // is loaded.
        this.resultFormat = new JComboBox<>(GetRecommendationsNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper object appears in the list; the default
        // renderer would show each object's toString().
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        // Leaves gridy one row below the combo box, matching the increment that ends every other
        // row.
        c.gridy++;

        return panel;
    }

    /**
     * Copies each checkbox state onto the enabled state of its value widget. It reads only
     * checkboxes and never changes values, so a disabled input keeps its text or number. It is the
     * only place that sets enabled state, called from every checkbox and label listener and at the
     * end of loadSettingsFrom. resultFormat has no flag and is left alone. A new parameter row
     * needs its own line here, or its input stays enabled whatever its box says.
     */
    private void updateComponents() {
        // Example: after a load with limitEnabled false, the limit spinner is disabled but still
        // shows the stored number, and saveSettingsTo writes that number back unchanged along with
        // the false flag.
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.market.setEnabled(this.marketEnabled.isSelected());
        this.seedArtists.setEnabled(this.seedArtistsEnabled.isSelected());
        this.seedGenres.setEnabled(this.seedGenresEnabled.isSelected());
        this.seedTracks.setEnabled(this.seedTracksEnabled.isSelected());
        // The acousticness to danceability lines act on text fields; disabling one only blocks
        // editing, and getText() in saveSettingsTo still returns its content.
        this.minAcousticness.setEnabled(this.minAcousticnessEnabled.isSelected());
        this.maxAcousticness.setEnabled(this.maxAcousticnessEnabled.isSelected());
        this.targetAcousticness.setEnabled(this.targetAcousticnessEnabled.isSelected());
        this.minDanceability.setEnabled(this.minDanceabilityEnabled.isSelected());
        this.maxDanceability.setEnabled(this.maxDanceabilityEnabled.isSelected());
        this.targetDanceability.setEnabled(this.targetDanceabilityEnabled.isSelected());
        // The duration, key, mode, popularity and time-signature lines act on spinners. A disabled
        // spinner keeps its current value for saveSettingsTo to read.
        this.minDurationMs.setEnabled(this.minDurationMsEnabled.isSelected());
        this.maxDurationMs.setEnabled(this.maxDurationMsEnabled.isSelected());
        this.targetDurationMs.setEnabled(this.targetDurationMsEnabled.isSelected());
        this.minEnergy.setEnabled(this.minEnergyEnabled.isSelected());
        this.maxEnergy.setEnabled(this.maxEnergyEnabled.isSelected());
        this.targetEnergy.setEnabled(this.targetEnergyEnabled.isSelected());
        this.minInstrumentalness.setEnabled(this.minInstrumentalnessEnabled.isSelected());
        this.maxInstrumentalness.setEnabled(this.maxInstrumentalnessEnabled.isSelected());
        this.targetInstrumentalness.setEnabled(this.targetInstrumentalnessEnabled.isSelected());
        this.minKey.setEnabled(this.minKeyEnabled.isSelected());
        this.maxKey.setEnabled(this.maxKeyEnabled.isSelected());
        this.targetKey.setEnabled(this.targetKeyEnabled.isSelected());
        this.minLiveness.setEnabled(this.minLivenessEnabled.isSelected());
        this.maxLiveness.setEnabled(this.maxLivenessEnabled.isSelected());
        this.targetLiveness.setEnabled(this.targetLivenessEnabled.isSelected());
        this.minLoudness.setEnabled(this.minLoudnessEnabled.isSelected());
        this.maxLoudness.setEnabled(this.maxLoudnessEnabled.isSelected());
        this.targetLoudness.setEnabled(this.targetLoudnessEnabled.isSelected());
        this.minMode.setEnabled(this.minModeEnabled.isSelected());
        this.maxMode.setEnabled(this.maxModeEnabled.isSelected());
        this.targetMode.setEnabled(this.targetModeEnabled.isSelected());
        this.minPopularity.setEnabled(this.minPopularityEnabled.isSelected());
        this.maxPopularity.setEnabled(this.maxPopularityEnabled.isSelected());
        this.targetPopularity.setEnabled(this.targetPopularityEnabled.isSelected());
        this.minSpeechiness.setEnabled(this.minSpeechinessEnabled.isSelected());
        this.maxSpeechiness.setEnabled(this.maxSpeechinessEnabled.isSelected());
        this.targetSpeechiness.setEnabled(this.targetSpeechinessEnabled.isSelected());
        this.minTempo.setEnabled(this.minTempoEnabled.isSelected());
        this.maxTempo.setEnabled(this.maxTempoEnabled.isSelected());
        this.targetTempo.setEnabled(this.targetTempoEnabled.isSelected());
        this.minTimeSignature.setEnabled(this.minTimeSignatureEnabled.isSelected());
        this.maxTimeSignature.setEnabled(this.maxTimeSignatureEnabled.isSelected());
        this.targetTimeSignature.setEnabled(this.targetTimeSignatureEnabled.isSelected());
        this.minValence.setEnabled(this.minValenceEnabled.isSelected());
        this.maxValence.setEnabled(this.maxValenceEnabled.isSelected());
        this.targetValence.setEnabled(this.targetValenceEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings, validates, and only then writes. Values of unticked
     * rows are saved too, next to their false flag, so reopening the dialog restores what was
     * typed even in disabled rows. Validation runs after all values are copied, so it sees the
     * complete new state. If validateSettings throws InvalidSettingsException, the final write is
     * never reached and settings receives nothing from this call, although nodeSettings keeps the
     * copied values until the next load.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // JSpinner.getValue returns Object. The Integer cast matches the Integer-valued models
        // built in createOptionsPanel and would throw ClassCastException if a model held another
        // Number type.
        this.nodeSettings.limit((Integer) this.limit.getValue());
        this.nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Text inputs pass getText() unchanged, including surrounding spaces. An empty Market
        // field with its box ticked is saved as an empty string with marketEnabled true.
        this.nodeSettings.market(this.market.getText());
        this.nodeSettings.marketEnabled(marketEnabled.isSelected());
        this.nodeSettings.seedArtists(this.seedArtists.getText());
        this.nodeSettings.seedArtistsEnabled(seedArtistsEnabled.isSelected());
        this.nodeSettings.seedGenres(this.seedGenres.getText());
        this.nodeSettings.seedGenresEnabled(seedGenresEnabled.isSelected());
        this.nodeSettings.seedTracks(this.seedTracks.getText());
        this.nodeSettings.seedTracksEnabled(seedTracksEnabled.isSelected());
        // Decimal features go through as strings; for example, typing 0.25 in Min Acousticness
        // stores "0.25". This method does no parsing, so a value such as "abc" reaches the
        // settings object as well.
        this.nodeSettings.minAcousticness(this.minAcousticness.getText());
        this.nodeSettings.minAcousticnessEnabled(minAcousticnessEnabled.isSelected());
        this.nodeSettings.maxAcousticness(this.maxAcousticness.getText());
        this.nodeSettings.maxAcousticnessEnabled(maxAcousticnessEnabled.isSelected());
        this.nodeSettings.targetAcousticness(this.targetAcousticness.getText());
        this.nodeSettings.targetAcousticnessEnabled(targetAcousticnessEnabled.isSelected());
        this.nodeSettings.minDanceability(this.minDanceability.getText());
        this.nodeSettings.minDanceabilityEnabled(minDanceabilityEnabled.isSelected());
        this.nodeSettings.maxDanceability(this.maxDanceability.getText());
        this.nodeSettings.maxDanceabilityEnabled(maxDanceabilityEnabled.isSelected());
        this.nodeSettings.targetDanceability(this.targetDanceability.getText());
        this.nodeSettings.targetDanceabilityEnabled(targetDanceabilityEnabled.isSelected());
        // The duration, key, mode, popularity and time-signature values go through the same
        // Integer cast as limit, each paired with its flag right after it.
        this.nodeSettings.minDurationMs((Integer) this.minDurationMs.getValue());
        this.nodeSettings.minDurationMsEnabled(minDurationMsEnabled.isSelected());
        this.nodeSettings.maxDurationMs((Integer) this.maxDurationMs.getValue());
        this.nodeSettings.maxDurationMsEnabled(maxDurationMsEnabled.isSelected());
        this.nodeSettings.targetDurationMs((Integer) this.targetDurationMs.getValue());
        this.nodeSettings.targetDurationMsEnabled(targetDurationMsEnabled.isSelected());
        // The energy, instrumentalness, liveness, loudness, speechiness, tempo and valence values
        // are copied as raw text, the same way as acousticness and danceability.
        this.nodeSettings.minEnergy(this.minEnergy.getText());
        this.nodeSettings.minEnergyEnabled(minEnergyEnabled.isSelected());
        this.nodeSettings.maxEnergy(this.maxEnergy.getText());
        this.nodeSettings.maxEnergyEnabled(maxEnergyEnabled.isSelected());
        this.nodeSettings.targetEnergy(this.targetEnergy.getText());
        this.nodeSettings.targetEnergyEnabled(targetEnergyEnabled.isSelected());
        this.nodeSettings.minInstrumentalness(this.minInstrumentalness.getText());
        this.nodeSettings.minInstrumentalnessEnabled(minInstrumentalnessEnabled.isSelected());
        this.nodeSettings.maxInstrumentalness(this.maxInstrumentalness.getText());
        this.nodeSettings.maxInstrumentalnessEnabled(maxInstrumentalnessEnabled.isSelected());
        this.nodeSettings.targetInstrumentalness(this.targetInstrumentalness.getText());
        this.nodeSettings.targetInstrumentalnessEnabled(targetInstrumentalnessEnabled.isSelected());
        this.nodeSettings.minKey((Integer) this.minKey.getValue());
        this.nodeSettings.minKeyEnabled(minKeyEnabled.isSelected());
        this.nodeSettings.maxKey((Integer) this.maxKey.getValue());
        this.nodeSettings.maxKeyEnabled(maxKeyEnabled.isSelected());
        this.nodeSettings.targetKey((Integer) this.targetKey.getValue());
        this.nodeSettings.targetKeyEnabled(targetKeyEnabled.isSelected());
        this.nodeSettings.minLiveness(this.minLiveness.getText());
        this.nodeSettings.minLivenessEnabled(minLivenessEnabled.isSelected());
        this.nodeSettings.maxLiveness(this.maxLiveness.getText());
        this.nodeSettings.maxLivenessEnabled(maxLivenessEnabled.isSelected());
        this.nodeSettings.targetLiveness(this.targetLiveness.getText());
        this.nodeSettings.targetLivenessEnabled(targetLivenessEnabled.isSelected());
        this.nodeSettings.minLoudness(this.minLoudness.getText());
        this.nodeSettings.minLoudnessEnabled(minLoudnessEnabled.isSelected());
        this.nodeSettings.maxLoudness(this.maxLoudness.getText());
        this.nodeSettings.maxLoudnessEnabled(maxLoudnessEnabled.isSelected());
        this.nodeSettings.targetLoudness(this.targetLoudness.getText());
        this.nodeSettings.targetLoudnessEnabled(targetLoudnessEnabled.isSelected());
        this.nodeSettings.minMode((Integer) this.minMode.getValue());
        this.nodeSettings.minModeEnabled(minModeEnabled.isSelected());
        this.nodeSettings.maxMode((Integer) this.maxMode.getValue());
        this.nodeSettings.maxModeEnabled(maxModeEnabled.isSelected());
        this.nodeSettings.targetMode((Integer) this.targetMode.getValue());
        this.nodeSettings.targetModeEnabled(targetModeEnabled.isSelected());
        this.nodeSettings.minPopularity((Integer) this.minPopularity.getValue());
        this.nodeSettings.minPopularityEnabled(minPopularityEnabled.isSelected());
        this.nodeSettings.maxPopularity((Integer) this.maxPopularity.getValue());
        this.nodeSettings.maxPopularityEnabled(maxPopularityEnabled.isSelected());
        this.nodeSettings.targetPopularity((Integer) this.targetPopularity.getValue());
        this.nodeSettings.targetPopularityEnabled(targetPopularityEnabled.isSelected());
        this.nodeSettings.minSpeechiness(this.minSpeechiness.getText());
        this.nodeSettings.minSpeechinessEnabled(minSpeechinessEnabled.isSelected());
        this.nodeSettings.maxSpeechiness(this.maxSpeechiness.getText());
        this.nodeSettings.maxSpeechinessEnabled(maxSpeechinessEnabled.isSelected());
        this.nodeSettings.targetSpeechiness(this.targetSpeechiness.getText());
        this.nodeSettings.targetSpeechinessEnabled(targetSpeechinessEnabled.isSelected());
        this.nodeSettings.minTempo(this.minTempo.getText());
        this.nodeSettings.minTempoEnabled(minTempoEnabled.isSelected());
        this.nodeSettings.maxTempo(this.maxTempo.getText());
        this.nodeSettings.maxTempoEnabled(maxTempoEnabled.isSelected());
        this.nodeSettings.targetTempo(this.targetTempo.getText());
        this.nodeSettings.targetTempoEnabled(targetTempoEnabled.isSelected());
        this.nodeSettings.minTimeSignature((Integer) this.minTimeSignature.getValue());
        this.nodeSettings.minTimeSignatureEnabled(minTimeSignatureEnabled.isSelected());
        this.nodeSettings.maxTimeSignature((Integer) this.maxTimeSignature.getValue());
        this.nodeSettings.maxTimeSignatureEnabled(maxTimeSignatureEnabled.isSelected());
        this.nodeSettings.targetTimeSignature((Integer) this.targetTimeSignature.getValue());
        this.nodeSettings.targetTimeSignatureEnabled(targetTimeSignatureEnabled.isSelected());
        this.nodeSettings.minValence(this.minValence.getText());
        this.nodeSettings.minValenceEnabled(minValenceEnabled.isSelected());
        this.nodeSettings.maxValence(this.maxValence.getText());
        this.nodeSettings.maxValenceEnabled(maxValenceEnabled.isSelected());
        this.nodeSettings.targetValence(this.targetValence.getText());
        this.nodeSettings.targetValenceEnabled(targetValenceEnabled.isSelected());

        // Stores the identifier of the selected mapper rather than the object. getSelectedItem
        // returns Object, hence the cast. A selection exists whenever MAPPERS was non-empty at
        // construction, because the combo box preselects its first entry.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Runs only after every field above has been copied in, so checks that involve several
        // values see the values from this save and not a mix with older ones.
        this.nodeSettings.validateSettings();

        // Reached only when validation did not throw. This is the one step that writes to the
        // framework's settings object.
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills nodeSettings from the framework's settings before anything else, because every getter
     * below reads from nodeSettings; reading first would show the state from the previous call. It
     * then copies each value and flag into its widget and ends with updateComponents. The port
     * specs passed in are not consulted by this code.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        // Setting a spinner value or a checkbox selection from code fires no ActionListener, so
        // enabled states do not change while these lines run; the updateComponents call at the end
        // makes up for that.
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        // setText replaces the whole content of the field, so text left over from an earlier
        // editing session does not survive a load.
        this.market.setText(this.nodeSettings.market());
        this.marketEnabled.setSelected(this.nodeSettings.marketEnabled());
        this.seedArtists.setText(this.nodeSettings.seedArtists());
        this.seedArtistsEnabled.setSelected(this.nodeSettings.seedArtistsEnabled());
        this.seedGenres.setText(this.nodeSettings.seedGenres());
        this.seedGenresEnabled.setSelected(this.nodeSettings.seedGenresEnabled());
        this.seedTracks.setText(this.nodeSettings.seedTracks());
        this.seedTracksEnabled.setSelected(this.nodeSettings.seedTracksEnabled());
        // The text values for the audio features go back in exactly as saved, so a string such as
        // "0.25" reappears unchanged.
        this.minAcousticness.setText(this.nodeSettings.minAcousticness());
        this.minAcousticnessEnabled.setSelected(this.nodeSettings.minAcousticnessEnabled());
        this.maxAcousticness.setText(this.nodeSettings.maxAcousticness());
        this.maxAcousticnessEnabled.setSelected(this.nodeSettings.maxAcousticnessEnabled());
        this.targetAcousticness.setText(this.nodeSettings.targetAcousticness());
        this.targetAcousticnessEnabled.setSelected(this.nodeSettings.targetAcousticnessEnabled());
        this.minDanceability.setText(this.nodeSettings.minDanceability());
        this.minDanceabilityEnabled.setSelected(this.nodeSettings.minDanceabilityEnabled());
        this.maxDanceability.setText(this.nodeSettings.maxDanceability());
        this.maxDanceabilityEnabled.setSelected(this.nodeSettings.maxDanceabilityEnabled());
        this.targetDanceability.setText(this.nodeSettings.targetDanceability());
        this.targetDanceabilityEnabled.setSelected(this.nodeSettings.targetDanceabilityEnabled());
        // The integer features are restored through setValue on their spinners, paired with their
        // flags in the same order as in saveSettingsTo.
        this.minDurationMs.setValue(this.nodeSettings.minDurationMs());
        this.minDurationMsEnabled.setSelected(this.nodeSettings.minDurationMsEnabled());
        this.maxDurationMs.setValue(this.nodeSettings.maxDurationMs());
        this.maxDurationMsEnabled.setSelected(this.nodeSettings.maxDurationMsEnabled());
        this.targetDurationMs.setValue(this.nodeSettings.targetDurationMs());
        this.targetDurationMsEnabled.setSelected(this.nodeSettings.targetDurationMsEnabled());
        this.minEnergy.setText(this.nodeSettings.minEnergy());
        this.minEnergyEnabled.setSelected(this.nodeSettings.minEnergyEnabled());
        this.maxEnergy.setText(this.nodeSettings.maxEnergy());
        this.maxEnergyEnabled.setSelected(this.nodeSettings.maxEnergyEnabled());
        this.targetEnergy.setText(this.nodeSettings.targetEnergy());
        this.targetEnergyEnabled.setSelected(this.nodeSettings.targetEnergyEnabled());
        this.minInstrumentalness.setText(this.nodeSettings.minInstrumentalness());
        this.minInstrumentalnessEnabled.setSelected(this.nodeSettings.minInstrumentalnessEnabled());
        this.maxInstrumentalness.setText(this.nodeSettings.maxInstrumentalness());
        this.maxInstrumentalnessEnabled.setSelected(this.nodeSettings.maxInstrumentalnessEnabled());
        this.targetInstrumentalness.setText(this.nodeSettings.targetInstrumentalness());
        this.targetInstrumentalnessEnabled.setSelected(this.nodeSettings.targetInstrumentalnessEnabled());
        this.minKey.setValue(this.nodeSettings.minKey());
        this.minKeyEnabled.setSelected(this.nodeSettings.minKeyEnabled());
        this.maxKey.setValue(this.nodeSettings.maxKey());
        this.maxKeyEnabled.setSelected(this.nodeSettings.maxKeyEnabled());
        this.targetKey.setValue(this.nodeSettings.targetKey());
        this.targetKeyEnabled.setSelected(this.nodeSettings.targetKeyEnabled());
        this.minLiveness.setText(this.nodeSettings.minLiveness());
        this.minLivenessEnabled.setSelected(this.nodeSettings.minLivenessEnabled());
        this.maxLiveness.setText(this.nodeSettings.maxLiveness());
        this.maxLivenessEnabled.setSelected(this.nodeSettings.maxLivenessEnabled());
        this.targetLiveness.setText(this.nodeSettings.targetLiveness());
        this.targetLivenessEnabled.setSelected(this.nodeSettings.targetLivenessEnabled());
        this.minLoudness.setText(this.nodeSettings.minLoudness());
        this.minLoudnessEnabled.setSelected(this.nodeSettings.minLoudnessEnabled());
        this.maxLoudness.setText(this.nodeSettings.maxLoudness());
        this.maxLoudnessEnabled.setSelected(this.nodeSettings.maxLoudnessEnabled());
        this.targetLoudness.setText(this.nodeSettings.targetLoudness());
        this.targetLoudnessEnabled.setSelected(this.nodeSettings.targetLoudnessEnabled());
        this.minMode.setValue(this.nodeSettings.minMode());
        this.minModeEnabled.setSelected(this.nodeSettings.minModeEnabled());
        this.maxMode.setValue(this.nodeSettings.maxMode());
        this.maxModeEnabled.setSelected(this.nodeSettings.maxModeEnabled());
        this.targetMode.setValue(this.nodeSettings.targetMode());
        this.targetModeEnabled.setSelected(this.nodeSettings.targetModeEnabled());
        this.minPopularity.setValue(this.nodeSettings.minPopularity());
        this.minPopularityEnabled.setSelected(this.nodeSettings.minPopularityEnabled());
        this.maxPopularity.setValue(this.nodeSettings.maxPopularity());
        this.maxPopularityEnabled.setSelected(this.nodeSettings.maxPopularityEnabled());
        this.targetPopularity.setValue(this.nodeSettings.targetPopularity());
        this.targetPopularityEnabled.setSelected(this.nodeSettings.targetPopularityEnabled());
        this.minSpeechiness.setText(this.nodeSettings.minSpeechiness());
        this.minSpeechinessEnabled.setSelected(this.nodeSettings.minSpeechinessEnabled());
        this.maxSpeechiness.setText(this.nodeSettings.maxSpeechiness());
        this.maxSpeechinessEnabled.setSelected(this.nodeSettings.maxSpeechinessEnabled());
        this.targetSpeechiness.setText(this.nodeSettings.targetSpeechiness());
        this.targetSpeechinessEnabled.setSelected(this.nodeSettings.targetSpeechinessEnabled());
        this.minTempo.setText(this.nodeSettings.minTempo());
        this.minTempoEnabled.setSelected(this.nodeSettings.minTempoEnabled());
        this.maxTempo.setText(this.nodeSettings.maxTempo());
        this.maxTempoEnabled.setSelected(this.nodeSettings.maxTempoEnabled());
        this.targetTempo.setText(this.nodeSettings.targetTempo());
        this.targetTempoEnabled.setSelected(this.nodeSettings.targetTempoEnabled());
        this.minTimeSignature.setValue(this.nodeSettings.minTimeSignature());
        this.minTimeSignatureEnabled.setSelected(this.nodeSettings.minTimeSignatureEnabled());
        this.maxTimeSignature.setValue(this.nodeSettings.maxTimeSignature());
        this.maxTimeSignatureEnabled.setSelected(this.nodeSettings.maxTimeSignatureEnabled());
        this.targetTimeSignature.setValue(this.nodeSettings.targetTimeSignature());
        this.targetTimeSignatureEnabled.setSelected(this.nodeSettings.targetTimeSignatureEnabled());
        this.minValence.setText(this.nodeSettings.minValence());
        this.minValenceEnabled.setSelected(this.nodeSettings.minValenceEnabled());
        this.maxValence.setText(this.nodeSettings.maxValence());
        this.maxValenceEnabled.setSelected(this.nodeSettings.maxValenceEnabled());
        this.targetValence.setText(this.nodeSettings.targetValence());
        this.targetValenceEnabled.setSelected(this.nodeSettings.targetValenceEnabled());

        // JComboBox looks for an entry equal to the mapper returned by getResponseMapper. If no
        // entry is equal, a non-editable combo box keeps its previous selection.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // Needed because none of the setSelected calls above triggers the checkbox listeners.
        // Without this call, the inputs would keep their old enabled state; on first open that
        // means all of them enabled, whatever the loaded flags say.
        updateComponents();
    }
}
